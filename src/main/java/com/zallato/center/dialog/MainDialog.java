/*
 * Presents a login dialog that prefills the most recently saved account, shows a scrolling notice,
 * and offers register, phone register, forgot-password and customer-service actions. Pressing
 * login either verifies a saved token or sends the typed credentials; both paths go through
 * LoginTask with this dialog and the caller's LoginListener. show() registers a receiver for
 * third-party login broadcasts and dismiss() unregisters it. The expand arrow, the history list
 * and the collapse icons switch between showing the login form and showing the saved-account list.
 */
package com.zallato.center.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.center.Consts;
import com.zallato.center.H5WebViewActivity;
import com.zallato.center.ZallaToSDK;
import com.zallato.center.Variables;
import com.zallato.center.http.Api;
import com.zallato.center.http.HttpListener;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.task.HttpTask;
import com.zallato.center.task.LoginTask;
import com.zallato.center.utils.FormVerifyUtils;
import com.zallato.center.utils.ResourceUtils;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.center.utils.StringUtils;
import com.zallato.center.utils.Utils;
import com.zallato.center.widget.MarqueeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDialog extends BaseDialog implements Serializable {

	/**
	 * Receives login results and onCancel; it is passed to every LoginTask started here and to the
	 * RegisterDialog and PhoneDialog this dialog opens.
	 */
	private LoginListener mLoginListener;

	private LinearLayout mLinearLayout;
	private LinearLayout mLayoutContent;

	private Button mRegist;
	private Button mLoginForget;
	private Button mloginphone;

	private ImageView mLoginShouqi;
	private ImageView mLoginCollect;
	private ImageView mLoginExpand;
	private ImageView mCustomerService;

	private EditText mLoginUserName;
	private EditText mLoginPassword;

	private TextView mLoginEntry;
	private TextView mLoginAccountText;

	private ListView mLoginHistory;
	/**
	 * Saved account names from Utils.getUserNameList(). Index 0 is treated as the last used
	 * account and prefilled, and the login handler checks membership here before choosing token
	 * login.
	 */
	private List<String> mHistoryUserNameList;
	/**
	 * A new instance is created on each show() and released in dismiss().
	 */
	private DoThirdLoginReceiver mReceiver;

	/** 跑马灯公告详情文字*/
	private MarqueeTextView marqueeTextView1;
	/** 跑马灯公告文字列表*/
	private ArrayList<String> contentStringList = new ArrayList<String>();
	/** 默认跑马灯文字数组*/
	private String[] defaultMarqueeTexts = { "服务器正在维护中" };
	/** 底部注册布局*/
	private RelativeLayout mBottomRegisterLayout;
	
	public MainDialog(Context context, LoginListener loginListener) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_main"));
		mLoginListener = loginListener;
		// Back dismisses the dialog and reports onCancel. Returning true consumes the key, so the
		// default cancel handling does not also run.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					if (mLoginListener != null) {
						mLoginListener.onCancel();
					}
					res = true;
				}
				return res;
			}
		});
		// Runs after setContentView so that every findViewById lookup resolves against the
		// inflated layout.
		initView();
	}

	/**
	 * Looks up each view by resource name and wires the click handlers. It then loads the account
	 * history and builds the notice list, and finally hides register options according to the
	 * Variables flags.
	 */
	private void initView() {
		TextView view = (TextView) findViewById(ResourceUtils.getId(mContext, "tv_logintitle_title"));
		marqueeTextView1 = (MarqueeTextView) findViewById(ResourceUtils.getId(mContext, "marquee_1"));
		
		mLayoutContent =(LinearLayout) findViewById(ResourceUtils.getId(mContext, "layout_content"));
		mRegist = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_title_regist"));
		mLoginShouqi = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_shouqi"));
		mLoginShouqi.setOnClickListener(mShouqiButtonListener);
		mRegist.setOnClickListener(mRegistButtonListener);
		mloginphone = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_dialog_phone"));
		mloginphone.setOnClickListener(mRegistphoneListener);
		
		mLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
		mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_password"));

		mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
		mLoginEntry.setOnClickListener(mLoginEntryListener);

		mLoginExpand = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
		mLoginExpand.setOnClickListener(mLoginExpandListener);

		mLoginHistory = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));
		mLoginHistory.setOnItemClickListener(mLoginItemListener);

		mLinearLayout = (LinearLayout) findViewById(ResourceUtils.getId(mContext, "pj_mian_LinearLayout"));
		mLoginForget = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_login_forget"));
		mLoginForget.setOnClickListener(mLoginForgetListener);

		mCustomerService = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_customer_service"));
		mCustomerService.setOnClickListener(mCustomerServiceListener);
		
		mBottomRegisterLayout= (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "ss_rel_bottom"));

		
		// initData uses mLoginExpand, mLoginUserName and mLoginPassword, so it can only run after
		// those lookups.
		initData();
		
		// With Consts.checkup set, the default notice goes first. The next block then appends
		// either the server notices or the default again, so checkup true with an empty server
		// array gives two default entries.
		if(Consts.checkup){
			for (int i = 0; i < defaultMarqueeTexts.length; i++) {
				contentStringList.add(defaultMarqueeTexts[i]);
			}
		}
		
		// Each array entry is cast to String. A JSONException at one index is printed and the loop
		// moves on; a null or empty array falls back to the default text.
		if(Consts.paomadengtext != null&&Consts.paomadengtext.length() > 0){
			for(int i = 0;i<Consts.paomadengtext.length();i++){
				try {
					contentStringList.add((String) Consts.paomadengtext.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			for (int i = 0; i < defaultMarqueeTexts.length; i++) {
				contentStringList.add(defaultMarqueeTexts[i]);
			}
		}
		
		marqueeTextView1.setContentList(contentStringList);
		
		Variables.getInstance();
		// The phone register button stays visible only when phone registration is enabled.
		if (!Variables.getIsShowPhoneRegister()) {
			mloginphone.setVisibility(View.GONE);
		}
		
		Variables.getInstance();
		Variables.getInstance();
		// The register button hides when neither guest nor normal registration is enabled. The
		// bottom bar hides only when phone registration is also off.
		if(!Variables.getIsShowGuestRegister()&&!Variables.getIsShowNormalRegister()){
			mRegist.setVisibility(View.GONE);
		}
		
		Variables.getInstance();
		Variables.getInstance();
		Variables.getInstance();
		if(!Variables.getIsShowGuestRegister()&&!Variables.getIsShowNormalRegister()&&!Variables.getIsShowPhoneRegister()){
			mBottomRegisterLayout.setVisibility(View.GONE);
		}

		Variables.getInstance();
		Variables.getInstance();
		// In guest-only mode the button is relabelled to match the direct guest login that its
		// click handler performs.
		if(Variables.getIsShowGuestRegister()&&!Variables.getIsShowNormalRegister()){
			mRegist.setText("游客注册");
		}
	}
	
	/**
	 * Prefills the first saved account. If that account has a token, the password field gets the
	 * saved password, or the fixed text PJSDKPWD when no password is saved; the login handler
	 * reads that text as a request for token login. Without a token the field is cleared. Example:
	 * history [a1, b2], where a1 has a token but no saved password, fills a1 / PJSDKPWD.
	 */
	private void initData() {
		mHistoryUserNameList = Utils.getUserNameList();
		if(mHistoryUserNameList.size()>=1){
			String lastLoginUsername = mHistoryUserNameList.get(0);
			mLoginExpand.setVisibility(View.VISIBLE);
			mLoginUserName.setText(lastLoginUsername);
			String loginToken = Utils.getTokenByUserName(lastLoginUsername);
			if(!TextUtils.isEmpty(loginToken)){
				String spassword = Utils.getPwd(lastLoginUsername);
				if (spassword != null) {
					mLoginPassword.setText(spassword);
				}else{
					mLoginPassword.setText("PJSDKPWD");	
				}
			}else{
				mLoginPassword.setText("");	
			}
			mLoginExpand.setVisibility(View.VISIBLE);
		}else{
			mLoginExpand.setVisibility(View.GONE);
		}
		
		// Emptying the username also empties the password, so a prefilled password or the PJSDKPWD
		// marker is not carried over to whatever name is typed next.
		mLoginUserName.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtils.isEmpty(s.toString())){
					mLoginPassword.setText("");	
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
			
		
		initHistoryAdapter();
	}

	@Override
	public void show() {
		mReceiver = new DoThirdLoginReceiver();
		IntentFilter filter = new IntentFilter(Consts.DO_THIRD_LOGIN);
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps do not reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		// The receiver is registered before the dialog appears, so a DO_THIRD_LOGIN broadcast can
		// arrive while the dialog is on screen.
		super.show();
	}

	/**
	 * Quick login posts to QUICK_LOGIN with no parameters and records the guest name. Otherwise
	 * userName and password go to LOGIN, and the password is also stored through
	 * Variables.setUpwd. Consts.LOGIN_USERNAME is set in both cases before the task starts.
	 */
	private void doLogin(boolean isQuickLogin,String userName,String password) {
		Map<String, String> params = new HashMap<>();
		// 默认为普通登录的地址
		String URL = Api.LOGIN;
		if (isQuickLogin) {
			URL = Api.QUICK_LOGIN;
			Consts.LOGIN_USERNAME = "游客";
			ZallaToLogger.d("点击了一键注册！");
			ZallaToLogger.d("一键注册url为 ： "+URL);
		} else {
			Consts.LOGIN_USERNAME = userName;
			params.put("userName", userName);
			params.put("password", password);
			Variables.setUpwd(password);
			ZallaToLogger.d("登录url为 ： "+URL);
			ZallaToLogger.d("doLogin_userName : "+userName+"");
		}

		LoginTask loginTask = new LoginTask(mContext, isQuickLogin, URL, params, mLoginListener, this, 1);
		loginTask.start();
	}

	/**
	 * Sends only the token to TOKEN_VERIFY. Callers set Consts.LOGIN_USERNAME before calling this.
	 */
	private void doTokenVerify(String token) {
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		LoginTask loginTask = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this, 1);
		loginTask.start();
	}

	/**
	 * Fetches contact details with empty parameters and shows them in a CustomAlertDialog.
	 * Failures and exceptions reported by the task show a short toast instead.
	 */
	private void doCustomerService() {
		Map<String, String> params = new HashMap<>();
		String url = "https://uc.gamecenter.example/sdk/customer.do";
		ZallaToLogger.d("doCustomerService()");
		HttpTask task = new HttpTask(url, params,new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				super.onSuccess(json, msg);
				ZallaToLogger.d("doCustomerService()_onSuccess_json : "+json.toString());
				ZallaToLogger.d("doCustomerService()_onSuccess_msg : "+msg+"");
				String str = "";
				try {
					JSONObject serviceJson = json.getJSONObject("data");
					String qq = serviceJson.getString("qq");
					String tel = serviceJson.getString("tel");
					// Each part is appended only when non-empty. Example: qq "123" with tel ""
					// gives "QQ : 123", while empty qq with tel "456" gives a text that starts
					// with a newline. If both are empty, no dialog appears. A missing data, qq or
					// tel key throws and is only logged.
					if (!TextUtils.isEmpty(qq)) {
						str += "QQ : " + qq;
					}
					if (!TextUtils.isEmpty(tel)) {
						str += "\nTEL: " + tel;
					}
					if (!TextUtils.isEmpty(str)) {
						new CustomAlertDialog.Builder(MainDialog.this.mContext).setTitle("客服热线：").setMsg(str)
								.setPositiveButton("好的", null)
								.create().show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ZallaToLogger.e("doCustomerService()_onFailure_e : "+ e.getMessage()+"");
				}
			}
			
			@Override
			public void onFailure(String errorcode, String errorMsg) {
				super.onFailure(errorcode, errorMsg);
				ZallaToLogger.e("doCustomerService()_onFailure_code : "+ errorcode+"");
				ZallaToLogger.e("doCustomerService()_onFailure_errorMsg : "+errorMsg+"");
				Toast.makeText(MainDialog.this.mContext, "客服热线功能开小差，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onExcetion(String errorMsg) {
				super.onExcetion(errorMsg);
				ZallaToLogger.e("doCustomerService()_onExcetion_errorMsg : "+ errorMsg+"");
				Toast.makeText(MainDialog.this.mContext, "客服热线功能开小差，请稍后再试！！", Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Public hook that empties the password field; it does nothing while the field is unset.
	 */
	public void cleanPassword() {
		if (mLoginPassword != null) {
			mLoginPassword.setText("");
		}
	}
	
	@Override
	public void dismiss() {
		// Unregisters the receiver registered in show(). Android throws IllegalArgumentException
		// for a receiver that is not registered, so this expects show() to have run first.
		mContext.unregisterReceiver(mReceiver);
		super.dismiss();
	}

	/**
	 * Reads the username and token extras, marks the login as third-party and verifies the token.
	 * A missing extra arrives as null.
	 */
	public class DoThirdLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Consts.LOGIN_USERNAME = intent.getStringExtra("username");
			Consts.IS_THIRD_PART = true;
			doTokenVerify(intent.getStringExtra("token"));
		}

	}

	/**
	 * The collapse icon hides the account list and restores the login button, expand arrow and
	 * form row.
	 */
	private View.OnClickListener mShouqiButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLoginHistory.setVisibility(View.GONE);
			mLoginEntry.setVisibility(View.VISIBLE);
			mLoginExpand.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mLoginShouqi.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener mRegistButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Variables.getInstance();
			// In guest-only mode this logs in directly with the ZallaToSDK context and keeps the
			// dialog open. Otherwise it dismisses first, which unregisters the receiver, then
			// opens RegisterDialog.
			if(Variables.getIsShowGuestRegister()&&!Variables.getIsShowNormalRegister()){
				mRegist.setText("游客注册");
				Consts.LOGIN_USERNAME = "游客";
				Map<String, String> params = new HashMap<>();
				LoginTask loginTask = new LoginTask(ZallaToSDK.getContext(), true, Api.QUICK_LOGIN, params, mLoginListener, MainDialog.this,
						1);
				loginTask.start();
			}else{
				dismiss();
				RegisterDialog dialog = new RegisterDialog(mContext, mLoginListener);
				dialog.show();
			}
		}
	};

	/**
	 * Dismisses first, which also unregisters the receiver, then hands the same listener to
	 * PhoneDialog.
	 */
	private View.OnClickListener mRegistphoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			PhoneDialog dialog = new PhoneDialog(mContext, mLoginListener);
			dialog.show();
		}
	};

	/**
	 * Checks the username and then the password, showing a toast and stopping at the first
	 * failure.
	 */
	private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZallaToLogger.d("-----》点击了主界面的登录功能按钮");
			String username = mLoginUserName.getText().toString();
			String password = mLoginPassword.getText().toString();
			if(!FormVerifyUtils.checkUserName(username)){
				Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!FormVerifyUtils.checkPassword(password)){
				Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String loginToken = Utils.getTokenByUserName(username);
			// Token login needs all three conditions: the name is in the saved history, the
			// password is exactly PJSDKPWD, and a token exists for that name. Any other case sends
			// the typed credentials; for example, a saved name with a typed real password goes
			// through doLogin.
			if(mHistoryUserNameList.contains(username)&&TextUtils.equals(password, "PJSDKPWD")&&!StringUtils.isEmpty(loginToken)){
				Consts.LOGIN_USERNAME = username;
				doTokenVerify(loginToken);
			}else{
				doLogin(false,username,password);
			}
		}
	};

	private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZallaToLogger.d("-----》点击了主界面的忘记密码按钮");
			// Starts H5WebViewActivity with the recovery page address, a title and fixed extras.
			Intent intent = new Intent(mContext, H5WebViewActivity.class);
			intent.putExtra("url_type", 4);
			intent.putExtra("url", "https://uc.gamecenter.example/wap/user/findPassword.do");
			intent.putExtra("title", "忘记密码");
			intent.putExtra("params", "?");
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener mCustomerServiceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZallaToLogger.d("-----》点击了主界面的客服热线按钮");
			doCustomerService();
		}
	};

	/**
	 * Toggles between the form and the account list. Opening the list hides the content area,
	 * login button, arrow and form row. Closing it restores all of these except mLayoutContent,
	 * which stays hidden until a list item or the first row's icon is tapped.
	 */
	private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLoginHistory.getVisibility() == View.VISIBLE) {
				mLoginEntry.setVisibility(View.VISIBLE);
				mLoginExpand.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mLoginHistory.setVisibility(View.GONE);
				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,"pj_expand_large_holo_light"));
			} else {
				mLayoutContent.setVisibility(View.GONE);
				mLoginEntry.setVisibility(View.GONE);
				mLoginExpand.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);

				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,"pj_expand_large_holo_light"));
				mLoginHistory.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Restores the form, fills in the chosen name and sets the password by the same token rules
	 * initData uses, then closes the list.
	 */
	private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ZallaToLogger.d("-----》点击了主界面的历史账号点击按钮");
			mLayoutContent.setVisibility(View.VISIBLE);
			mLoginEntry.setVisibility(View.VISIBLE);
			mLoginExpand.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			
			String userName = (String) parent.getItemAtPosition(position);
			mLoginUserName.setText(userName);
			String loginToken = Utils.getTokenByUserName(userName);
			if(!TextUtils.isEmpty(loginToken)){
				String spassword = Utils.getPwd(userName);
				if (spassword != null) {
					mLoginPassword.setText(spassword);
				}else{
					mLoginPassword.setText("PJSDKPWD");	
				}
			}else{
				mLoginPassword.setText("");	
			}
			mLoginHistory.setVisibility(View.GONE);
			mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext,"pj_expand_large_holo_light"));
		}
	};

	/**
	 * The adapter reads mHistoryUserNameList directly, so each row shows that list's contents at
	 * the moment the ListView asks for it.
	 */
	private void initHistoryAdapter() {
		BaseAdapter baseAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return mHistoryUserNameList.size();
			}

			@Override
			public String getItem(int position) {

				return mHistoryUserNameList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// A new row is inflated on every call; convertView is not reused.
				View view = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "pj_adapter_account_dropdown_item"),
						null);

				// These fields are overwritten by every row built, so they hold the views of the
				// most recently inflated row.
				mLoginCollect = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "imgsq"));
				mLoginAccountText = (TextView) view.findViewById(ResourceUtils.getId(mContext, "pj_mian_username_text"));
				
				mLoginCollect.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									mLayoutContent.setVisibility(View.VISIBLE);
									mLoginHistory.setVisibility(View.GONE);
									mLoginEntry.setVisibility(View.VISIBLE);
									mLoginExpand.setVisibility(View.VISIBLE);
									mLinearLayout.setVisibility(View.VISIBLE);
								
								}
							});
				// Only the row at position 0 keeps the collapse icon. Its click restores the form
				// and hides the list.
				if (position > 0) {
					mLoginCollect.setVisibility(View.GONE);
				}
				mLoginAccountText.setText(mHistoryUserNameList.get(position));
				return view;
			}
		};

		mLoginHistory.setAdapter(baseAdapter);
	}
}
