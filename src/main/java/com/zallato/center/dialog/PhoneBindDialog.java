/*
 * Dialog that binds a phone number to the current account by SMS code. The SMS button checks the
 * number, starts a 120-second countdown that blocks resending, and requests a code through
 * LoginTask. The bind button checks number and code, then sends them with the token cached for
 * Consts.CUR_USERNAME. Both requests hand mLoginListener and this dialog to LoginTask. Ticking the
 * checkbox clears the global Consts.remind flag and stores, under userName, a packed date six days
 * ahead; unticking sets the flag again and removes that entry.
 */
package com.zallato.center.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.http.Api;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.FormVerifyUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.ZallaToSharedPreferences;
import com.zallato.center.utils.TimerUtils;
import com.zallato.center.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号绑定弹窗
 * 
 * */
public class PhoneBindDialog extends BaseDialog implements Serializable{

	private LoginListener mLoginListener;
	/**
	 * Preference key under which the checkbox saves or removes the packed future date.
	 */
	private String userName;
	private EditText et_phone_account;
	private EditText et_phone_bind_smscode;
	private Button btn_phone_bind_smscode;
	private Button btn_phone_bind;
	private TextView btn_login_onekey;
	private CheckBox cb_phonebind_remeber;

	public PhoneBindDialog(Context context, LoginListener loginListener,String userName) {
		super(context);
		this.mLoginListener = loginListener;
		this.userName = userName;
		this.setContentView(ResourceUtils.getLayoutId(mContext,
				"pj_dialog_phone_bind"));
		et_phone_account = (EditText) findViewById(ResourceUtils.getId(mContext,
				"et_phone_account"));
		et_phone_bind_smscode = (EditText) findViewById(ResourceUtils.getId(mContext,
				"et_phone_bind_smscode"));
		btn_phone_bind_smscode = (Button) findViewById(ResourceUtils.getId(mContext,
				"btn_phone_bind_smscode"));
		btn_phone_bind_smscode.setOnClickListener(mSmscodeListener);
		btn_phone_bind = (Button) findViewById(ResourceUtils.getId(mContext,
				"btn_phone_bind"));
		btn_login_onekey = (TextView) findViewById(ResourceUtils.getId(mContext,
				"btn_login_onekey"));
		btn_phone_bind.setOnClickListener(mPhoneBindListener);
		cb_phonebind_remeber = (CheckBox) findViewById(ResourceUtils.getId(mContext,
				"cb_phonebind_remeber"));
		
		// The one-key login text only closes this dialog; no request is sent.
		btn_login_onekey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cb_phonebind_remeber
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean ischecked) {
						// Checked: clear Consts.remind and save the date from gettime() as a
						// string keyed by userName. Unchecked undoes both, so the stored entry
						// exists only while the box is ticked.
						if (ischecked) {
							// 点击取消定时绑定
							Consts.remind =  false;
							ZallaToLogger.d("Consts.remind: " + Consts.remind);
							ZallaToSharedPreferences.getInstance().save(userName, ""+gettime());
							ZallaToLogger.d("username: "+userName);
						} else {
							Consts.remind = true;
							ZallaToSharedPreferences.getInstance().remove(userName);
							ZallaToLogger.d("ischecked+: "+ ischecked);
						}
					}
				});
	}
	//获取一周之后的时间
	private int gettime() {
		// Builds year*10000 + month*100 + day for the day six after getSameday(). If six more days
		// still fit within currentMaxDays, the month stays; otherwise the day wraps past the month
		// end, the month advances, and December rolls into January of the next year.
		int year = TimerUtils.getYear();
		int currentMaxDays = TimerUtils.getCurrentMonthDay();
		ZallaToLogger.d("当月天数+: " + currentMaxDays);
		int sameday = TimerUtils.getSameday();
		int calculateDay = 0;
		int month = TimerUtils.getMonth();
		ZallaToLogger.d("month1:" + month);
		// Example: sameday 24 in a 30-day month gives 30-24=6, so the day is 30 in the same month.
		// Sameday 28 gives 28+6-30=4 in the next month, and from month 12 that becomes month 1 of
		// year+1.
		if (currentMaxDays - sameday >= 6) {
			calculateDay = sameday + 6;
			ZallaToLogger.d("calculateDay1:" + calculateDay);
		} else {
			calculateDay = sameday + 6 - currentMaxDays;
			if (month == 12) {
				month = 1;
				year = year + 1;
			} else {
				month = month + 1;
			}
		}
		ZallaToLogger.d("year:" + year);
		ZallaToLogger.d("month:" + month);
		ZallaToLogger.d("calculateDay:" + calculateDay);
		// Packing the date this way keeps later dates numerically larger; for example, month 3 day
		// 4 contributes 304 after the year part.
		int s = year * 10000 + month * 100 + calculateDay;
		ZallaToLogger.d("一周后的时间" + s);
		return s;
	}

	private void phoneCode(String phone, boolean isfalingoff) {
		// The request goes out only when isfalingoff is true; otherwise this just logs. The flag
		// is also handed on to LoginTask.
		if (isfalingoff) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("smsType", "1");
			params.put("mobile", phone);
			params.put("lang", "zh_CN");
			params.put("platformType", "0");
			// smsType is 1 here, while the phone login dialog sends 7; the trailing 3 is passed
			// unchanged to LoginTask.
			LoginTask task = new LoginTask(mContext, isfalingoff,
					Api.PHONECODE, params, mLoginListener, this,
					3);
			task.startCode();
		} else {
			ZallaToLogger.d("isQuickCode: "+ "fales");
		}
	}

	private void phoneBind(String phone, String vcode) {
		//取出缓存的token数据
		String token = Utils.getTokenByUserName(Consts.CUR_USERNAME);
		// The token comes from Consts.CUR_USERNAME, not from the userName this dialog was built
		// with.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("vcode", vcode);
		params.put("flag", "dobind");
		params.put("mobile",phone);
		params.put("lang", "zh_CN");
	    LoginTask task = new LoginTask(mContext,
					Api.DOBIND, params, mLoginListener, this,
					3);
		task.startphonebind();
	}

	private View.OnClickListener mSmscodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phonenumber = et_phone_account.getText().toString().trim();
			if (!FormVerifyUtils.checkMobile(phonenumber)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The countdown starts after checkMobile passes and before the request is sent, so
				// the button stays locked for 120 seconds whatever the request's outcome.
				TimeCount time = new TimeCount(120000, 1000);
				time.start();
				phoneCode(phonenumber, true);
			}
		}
	};

	private View.OnClickListener mPhoneBindListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			String phone = et_phone_account.getText().toString().trim();
			String code = et_phone_bind_smscode.getText().toString().trim();
			// Phone is checked before code, so only the first failing field is reported.
			if (!FormVerifyUtils.checkMobile(phone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			} else if (!FormVerifyUtils.checkSmsCode(code)) {
				Toast.makeText(mContext, "请输入4-6位验证码", Toast.LENGTH_SHORT)
						.show();
			} else {
				phoneBind(phone, code);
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
			// Makes the button usable again once the countdown ends, so another code can be
			// requested.
			btn_phone_bind_smscode.setText("重新获取验证码");
			btn_phone_bind_smscode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick, and the label shows whole seconds by integer
			// division; for example, 45300 ms remaining shows (45).
			btn_phone_bind_smscode.setClickable(false);
			btn_phone_bind_smscode
					.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
		}
	}

	

}
