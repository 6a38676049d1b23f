/*
 * Registration screen with two options: normal account registration with username and password,
 * and one-tap guest registration. It also links back to MainDialog and to the user agreement page.
 * The normal path checks the form and hands the fields to doReg. The guest path calls doLogin with
 * the quick-login URL. Both build a LoginTask with this dialog and the shared LoginListener and
 * start it. The last constructor argument differs: 1 from doLogin, 2 from doReg. Which sections
 * are visible depends on Variables flags read once, in the constructor.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.H5WebViewActivity;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.Variables;
import com.zallato.center.http.Api;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.FormVerifyUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends BaseDialog implements Serializable {
    private Button mregister_back;
    private EditText et_register;
    private EditText et_register_capcha;
    private EditText et_register_capcha_confirm;
    private Button btn_register_licence;
    private TextView btn_login_onekey;
    private Button btn_register;
    private LoginListener mLoginListener;
    private LinearLayout ss_register_form;

    /**
     * The listener fields below are set by field initializers, which run before the constructor
     * body. They are therefore non-null when the constructor attaches them.
     */
    public RegisterDialog(Context context, LoginListener lis) {
        super(context);
        mLoginListener = lis;
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_register"));
        TextView view = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_logintitle_title"));
        mregister_back = (Button) findViewById(ResourceUtils.getId(mContext, "btn_register_back"));
        mregister_back.setOnClickListener(mRegistbackListener);
        et_register = (EditText) findViewById(ResourceUtils.getId(mContext, "et_register"));
        et_register_capcha = (EditText) findViewById(ResourceUtils.getId(mContext, "et_register_capcha"));
        et_register_capcha_confirm = (EditText) findViewById(ResourceUtils.getId(mContext, "et_register_capcha_confirm"));
        btn_register_licence = (Button) findViewById(ResourceUtils.getId(mContext, "btn_register_licence"));
        btn_register_licence.setOnClickListener(mRegisterlicenceListener);
        btn_login_onekey = (TextView) findViewById(ResourceUtils.getId(mContext, "btn_login_onekey"));
        btn_login_onekey.setOnClickListener(mRegistonekeyListener);
        btn_register = (Button) findViewById(ResourceUtils.getId(mContext, "btn_register"));
        btn_register.setOnClickListener(mRegistEntryListener);
        et_register_capcha
                .setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置密码输入框显示为密码
        et_register_capcha_confirm
                .setTransformationMethod(PasswordTransformationMethod.getInstance());

        ss_register_form = (LinearLayout) findViewById(ResourceUtils.getId(mContext,"ss_register_form"));
        //设置是否显示注册页面的正常注册
        if (!Variables.getIsShowNormalRegister()) {
            ss_register_form.setVisibility(View.GONE);
            btn_register.setVisibility(View.GONE);
        }
        if (!Variables.getIsShowGuestRegister()) {
            btn_login_onekey.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mRegistbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back always creates a new MainDialog instead of reopening an earlier one.
            dismiss();
            MainDialog dialog = new MainDialog(mContext, mLoginListener);
            dialog.show();
        }
    };
    private View.OnClickListener mRegisterlicenceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZallaToLogger.d("-----》点击了主界面的用户协议按钮");
            Intent intent = new Intent(mContext, H5WebViewActivity.class);
            intent.putExtra("url", "https://uc.gamecenter.example/pages/agreement.htm");//URL
            intent.putExtra("params", "?");//params 不需要参数
            intent.putExtra("url_type", 5);//判断类型
            intent.putExtra("title", "用户协议");//标题
            // Needed because mContext may not be an Activity, and starting an activity from a
            // non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 需要应用context打开
            mContext.startActivity(intent);
        }
    };

    //一键快速注册
    private View.OnClickListener mRegistonekeyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ZallaToLogger.d("-----》点击了主界面的一键快速注册按钮");
            // The quick path ignores the null username and password. It sends no credentials.
            doLogin(true, null, null);
        }
    };

    private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZallaToLogger.d("-----》点击了主界面的注册按钮");
            String username = et_register.getText().toString().trim();
            String password = et_register_capcha.getText().toString().trim();
            String cfmPwd = et_register_capcha_confirm.getText().toString().trim();

            // The length check in FormVerifyUtils comes first, then the character check. For
            // example, "player 01" is rejected by the pattern because a space is not in the
            // allowed set.
            if (!FormVerifyUtils.checkUserName(username)) {
                Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            Pattern userNamePattern = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
            Matcher userNameMatcher = userNamePattern.matcher(username);
            if (!userNameMatcher.matches()) {
                Toast.makeText(mContext, "账号包含不合法字符", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The password may contain only letters and digits. For example, "abc_123" is rejected
            // here even if it passes the length check.
            Pattern passwordPattern = Pattern.compile("[A-Za-z0-9]+");
            Matcher passwordMatcher = passwordPattern.matcher(password);
            if (!passwordMatcher.matches()) {
                Toast.makeText(mContext, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
                return;
            }

            if (cfmPwd.isEmpty()) {
                Toast.makeText(mContext, "请输入确认密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both strings were trimmed, so a confirmation that differs only by surrounding spaces
            // still counts as equal.
            if (!TextUtils.equals(cfmPwd, password)) {
                Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }

            doReg(username, password);
        }
    };

    private void doLogin(boolean isQuickLogin, String username, String password) {
        String url;
        Map<String, String> params = new HashMap<String, String>();
        // Api.LOGIN is the default and is replaced only on the quick path.
        url = Api.LOGIN;

        if (isQuickLogin) {
            url = Api.QUICK_LOGIN;
            // The guest label is stored as the login name before the task runs, and params stay
            // empty on this path.
            Consts.LOGIN_USERNAME = "游客";
            ZallaToLogger.d("点击了一键注册！");
            ZallaToLogger.d("一键注册url为 ： "+url);
        } else {
            Consts.LOGIN_USERNAME = username;
            params.put("userName", username);
            params.put("password", password);
            ZallaToLogger.d("登录url为 ： "+url);
            ZallaToLogger.d("doLogin_userName : " + username);
        }
        // This overload also receives the isQuickLogin flag, along with this dialog and mode 1.
        LoginTask task = new LoginTask(mContext, isQuickLogin, url, params, mLoginListener, this, 1);
        task.start();
    }

    private void doReg(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", username);
        params.put("password", password);
        params.put("cid", ZallaToSDK.getZallaToChannelId());
        params.put("gameId", ZallaToSDK.getAppId() + "");
        params.put("udid", Utils.getUDID(mContext));
        params.put("model", Utils.getPhoneModel());
        params.put("imei", Utils.getIMEI(mContext));
        // platformType is sent as "0" for account registration.
        params.put("platformType", "0");//注册账号，字段值为0
        // Uses the overload without the quick-login flag, with mode 2. Validation already happened
        // in mRegistEntryListener.
        LoginTask task = new LoginTask(mContext, Api.REG, params, mLoginListener, this, 2);
        task.start();
    }


}
