/*
 * Phone-number login dialog. The user requests an SMS code, then logs in with number and code, or
 * switches to account login or registration; switching dismisses this dialog and opens the other
 * one. Registration is hidden unless Variables allows guest or normal registration.
 * unusualChannel() hides both switches and, when a phone and token are cached under fixed keys,
 * locks the inputs; the login button then sends the cached token for verification instead of phone
 * and code. All server calls go through LoginTask with mLoginListener and this dialog.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.Variables;
import com.zallato.center.http.Api;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.FormVerifyUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.ZallaToSharedPreferences;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号登录界面
 * 
 * 验证手机号是否合法
 * 
 * */
public class PhoneDialog extends BaseDialog implements Serializable {

	private LoginListener mLoginListener;
	private Button mlogin;
	private Button mregister;
	private EditText et_phone_account;
	private EditText et_login_smscode;
	private Button btn_login_getsmscode;
	private Button btn_login_entry;

	public PhoneDialog(Context context, LoginListener loginListener) {
		super(context);
		this.mLoginListener = loginListener;
		this.setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_phone_login"));
		TextView view = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_logintitle_title"));
		//去往账号登录
		mlogin = (Button) findViewById(ResourceUtils.getId(mContext, "zallato_login"));
		mlogin.setOnClickListener(mAccountloginListener);
		//注册按钮
		mregister = (Button) findViewById(ResourceUtils.getId(mContext, "btn_login_register"));
		mregister.setOnClickListener(mRegistListener);
		//电话号码
		et_phone_account = (EditText) findViewById(ResourceUtils.getId(mContext, "et_phone_account"));
		btn_login_entry = (Button) findViewById(ResourceUtils.getId(mContext, "btn_login_entry"));
		btn_login_entry.setOnClickListener(mLoginentryListener);
		btn_login_getsmscode = (Button) findViewById(ResourceUtils.getId(mContext, "btn_login_getsmscode"));
		btn_login_getsmscode.setOnClickListener(mSmscodeListener);
		et_login_smscode = (EditText) findViewById(ResourceUtils.getId(mContext, "et_login_smscode"));

		/*---------------------控制隐藏------------------------*/
				
		Variables.getInstance();
        //显示试玩注册
        if (Variables.getIsShowGuestRegister() || Variables.getIsShowNormalRegister()){
        	
        }else {
			// Register stays as the layout set it when either flag is true, because that branch is
			// empty.
			mregister.setVisibility(View.GONE);
		}
	}
	@Override
    public void show() {
        super.show();
    	
    }
	/**
	 * Preference keys that unusualChannel() reads for the cached phone and token.
	 */
	public static String PHONE_KEY_SPECIAL = "songshumobilesss";
	public static String TOKEN_KEY_SPECIAL = "songshutokensss";
	/**
	 * Set only by unusualChannel(); token stays null until that method runs.
	 */
	private String phone;
	private String token;
    /**
      * 特殊登录：隐藏账号登录和注册，存在缓存的手机号和token时锁定输入
      */
	public void unusualChannel(){
		// Meant for use after construction, since it changes views the constructor already bound.
		mlogin.setVisibility(View.INVISIBLE);
		mregister.setVisibility(View.INVISIBLE);
		phone = ZallaToSharedPreferences.getInstance().get(PHONE_KEY_SPECIAL, "");
		token = ZallaToSharedPreferences.getInstance().get(TOKEN_KEY_SPECIAL, "");
		// If either cached value is empty, the inputs stay editable and the dialog works as a
		// normal phone login, apart from the hidden buttons.
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(token))
		return;
		// Disables the SMS button and both fields; the cached phone is only displayed, and the
		// login button verifies the cached token.
		btn_login_getsmscode.setEnabled(false);
		et_phone_account.setEnabled(false);
		et_login_smscode.setEnabled(false);
		et_phone_account.setText(phone);
	}

	public void phoneCode(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		// smsType is 7 for login codes. platformType is put twice, and the later "0" replaces
		// "android" in the HashMap.
		params.put("smsType", "7");
		params.put("mobile", phone);
		params.put("platformType", "android");
		params.put("lang", "zh_CN");
		params.put("platformType", "0");
		LoginTask task = new LoginTask(mContext, Api.PHONECODE, params,
				mLoginListener, this, 3);
		task.startCode();
	}

	private void doTokenVerify(String token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		ZallaToLogger.d("doTokenVerify");
		// Only the token is sent; LoginTask and mLoginListener deal with the reply.
		LoginTask task = new LoginTask(mContext, Api.TOKEN_VERIFY, params,
				mLoginListener, this, 1);
		task.start();
	}
	
	/**
	 * 手机号登入
	 */
	private void phoneLogin(String phone,String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("vcode", vcode);
		params.put("mobile", phone);
		params.put("platformType", "android");
		params.put("lang", "zh_CN");
		params.put("dataeyeId", "ceshi");
		// As in the code request, the second platformType put wins, so "0" is sent.
		params.put("platformType", "0");
		LoginTask task = new LoginTask(mContext, Api.PHONELOGIN, params,
				mLoginListener, this, 1);
		task.startPhoneLogin();
	}

	/**
	 * 账号登录注册的切换
	 */
	private View.OnClickListener mAccountloginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismisses before showing MainDialog so only one login dialog is on screen; the same
			// listener is handed on.
			dismiss();
			MainDialog dialog = new MainDialog(mContext , mLoginListener);
			dialog.show();
		}
	};

	private View.OnClickListener mRegistListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			RegisterDialog dialog = new RegisterDialog(mContext , mLoginListener);
			dialog.show();
		}
	};

	private View.OnClickListener mLoginentryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获取输入框信息
			String phone = et_phone_account.getText().toString().trim();
			String code = et_login_smscode.getText().toString().trim();
			// A disabled phone field means unusualChannel() found both cached values, so the field
			// checks are skipped and the cached token is verified.
			if (!et_phone_account.isEnabled()) {
				doTokenVerify(token);
			} else if (!FormVerifyUtils.checkMobile(phone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else if (!FormVerifyUtils.checkSmsCode(code)) {
				Toast.makeText(mContext, "请输入4-6位验证码", Toast.LENGTH_SHORT)
						.show();
			} else {
				phoneLogin(phone, code);
			}
		}
	};
	private View.OnClickListener mSmscodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phonenumber = et_phone_account.getText().toString().trim();
			if (!FormVerifyUtils.checkMobile(phonenumber)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Same 120-second countdown with one-second ticks as the bind dialog, started
				// before the request is sent.
				TimeCount time = new TimeCount(120000, 1000);
				time.start();
				phoneCode(phonenumber);
			}
		}
	};

	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the code button once the countdown ends.
			btn_login_getsmscode.setText("重新获取验证码");
			btn_login_getsmscode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Blocks resending during the countdown; for example, 119400 ms remaining displays
			// (119).
			btn_login_getsmscode.setClickable(false);
			btn_login_getsmscode.setText("("
					+ millisUntilFinished / 1000 + ") 秒后可重新发送");
		}
	}

}
