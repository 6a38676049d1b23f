/*
 * Shows an auto-login prompt that cannot be cancelled, with a loading animation and a
 * switch-account button that counts down from three seconds. Pressing the button stops the
 * countdown and opens the full login dialog with the same listener. When the countdown ends
 * instead, the button hides and the saved token for the last username is verified through a
 * LoginTask, which also receives this dialog. The constructor sets the layout before initView and
 * starts the timer last, so the button exists by the first tick.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallato.center.http.Api;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 登录提示框
 */

public class AutoLoginDialog extends BaseDialog{
    private LoginListener mLoginListener;
    private Context context;
    private CountDownTimer timer;
    private String lastLoginUsername;
    private ImageView loading;
    private Button pj_btn_switch_uid;
    public AutoLoginDialog(Context context,LoginListener loginListener,String lastLoginUsername) {
        super(context);
        mLoginListener = loginListener;
        this.context = context;
        this.lastLoginUsername = lastLoginUsername;
        setContentView(ResourceUtils.getLayoutId(context, "pj_dialog_auto_login"));
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        doTimer();
    }

    private void initView() {


        pj_btn_switch_uid = (Button) this.findViewById(ResourceUtils.getId(context, "pj_btn_switch_uid"));
        pj_btn_switch_uid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling first stops onFinish from starting token verification after the user
                // has chosen another account.
                timer.cancel();
                AutoLoginDialog.this.dismiss();
                MainDialog mainDialog = new MainDialog(context,mLoginListener);
                mainDialog.show();
            }
        });

        loading  = (ImageView) findViewById(ResourceUtils.getId(context,"iv_loading"));
        // The background of iv_loading must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.start();
    }

    private void doTimer() {
        timer = new CountDownTimer(3*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2400 ms remaining shows as 切换账号(2s).
                pj_btn_switch_uid.setText("切换账号(" + millisUntilFinished/1000 + "s)");
            }

            @Override
            public void onFinish() {
                pj_btn_switch_uid.setVisibility(View.GONE);

                Map<String, String> params = new HashMap<String, String>();
                String token = Utils.getTokenByUserName(lastLoginUsername);
                params.put("token", token);
                ZallaToLogger.d("doTokenVerify");
                // 校验token
                LoginTask tokenLoginTask = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, AutoLoginDialog.this, 1);
                tokenLoginTask.start();

            }
        }.start();
    }

}
