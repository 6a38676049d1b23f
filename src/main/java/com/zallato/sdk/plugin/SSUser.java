/*
 * Adapts the ZallaTo center SDK to the fuse SDK's user-plugin interface. Each user action calls
 * into ZallaToSDK, and the outcome is reported through ZallaToFuseSDK callbacks. These include
 * onResult codes (0 when there is no network, 5 for login failure, cancel or exception),
 * onLoginResult, onLogout and the quit results. isSupportMethod answers from a fixed list of
 * method names, so the fuse layer can ask before calling.
 */
package com.zallato.sdk.plugin;

import com.zallato.center.ZallaToSDK;
import com.zallato.center.bean.ZallaToRoleInfo;
import com.zallato.center.bean.ZallaToUserBean;
import com.zallato.center.listener.ExitGameListener;
import com.zallato.center.listener.LoginListener;
import com.zallato.center.listener.UploadPlayInfoListener;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.sdk.ActivityCallbackAdapter;
import com.zallato.sdk.SDKParams;
import com.zallato.sdk.SDKTools;
import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFuseUserAdapter;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.UserExtraData;
import com.zallato.sdk.utils.Arrays;

/**
 * This user plugin is backed by ZallaToSDK. The constructor initialises that SDK from the fuse SDK
 * params and reports the init result.
 */
public class SSUser extends SSFuseUserAdapter {

	/**
	 * A method left out of this list is reported as unsupported even if it is overridden below.
	 */
	private String[] supportedMethods = new String[] {"login", "switchLogin", "submitExtraData","realNameRegister","queryAntiAddiction","exit","logout"}; 

	public SSUser() {
		SDKParams params = ZallaToFuseSDK.getInstance().getSDKParams();
		ZallaToLogger.setOpenLog(params.getBoolean("DEBUG_MODES"));
		// Initialisation runs in the constructor, so the fuse SDK's params and context must
		// already be available when this plugin is created.
		ZallaToSDK.initialize(ZallaToFuseSDK.getInstance().getContext(),params.getInt("YINHU_APPID"),params.getString("YINHU_Channel"),params.getString("YINHU_APPKEY"));
		// The floating view is shown on resume and hidden on pause, and the ZallaTo SDK is
		// destroyed together with the activity.
		ZallaToFuseSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter()
		{	
			@Override
			public void onCreate() {
				super.onCreate();
			}	
			@Override
			public void onResume() {
				super.onResume();
				ZallaToSDK.showFloatingView();
			}
			@Override
			public void onPause() {
				super.onPause();
				ZallaToSDK.hideFloatingView();
			}
			@Override
			public void onDestroy() {
				super.onDestroy();
				ZallaToSDK.destroy();
			}
		});
		// Code 1 is reported as soon as initialize returns; no listener confirms the init result.
		ZallaToFuseSDK.getInstance().onResult(1, "init success");
	}
	
	@Override
	public void login() {
		//判断是否有网
		if(!SDKTools.isNetworkAvailable(ZallaToFuseSDK.getInstance().getContext())){
			ZallaToFuseSDK.getInstance().onResult(0, "The network now is unavailable");
		}else{
			//登录
			try{
				ZallaToSDK.doLogin(new LoginListener(){
					@Override
					public void onSuccess(ZallaToUserBean loginInfo) {
						super.onSuccess(loginInfo);
						String token = loginInfo.getToken();
						SSFuseLogger.getInstance().d("----zallato doLogin-----token="+token);
						// When ZallaToUser's isSwitch flag is set, the login counts as an account
						// switch and the token is reported with the extra "2" argument.
						if(ZallaToUser.getInstance().isSwitch){
							ZallaToFuseSDK.getInstance().onLoginResult(token,"2");
						}else{
							ZallaToFuseSDK.getInstance().onLoginResult(token);
						}
					}
					
					
					@Override
					public void onFailure() {
						super.onFailure();
						// Failure and cancel both report code 5 and differ only in the message.
						ZallaToFuseSDK.getInstance().onResult(5, "login failed");
					}


					@Override
					public void onCancel() {
						super.onCancel();
						ZallaToFuseSDK.getInstance().onResult(5, "login cancelled");
					}
					
				});
			}catch(Exception e){
				e.printStackTrace();
				ZallaToFuseSDK.getInstance().onResult(5, "login exception");
			}
		}
	}

	@Override
	public void switchLogin() {
		if(!SDKTools.isNetworkAvailable(ZallaToFuseSDK.getInstance().getContext())){
			ZallaToFuseSDK.getInstance().onResult(0, "WARNING:The network now is unavailable");
		}else{
			// No ZallaToSDK call is made here; the fuse SDK is only notified through
			// onSwitchAccount.
			ZallaToFuseSDK.getInstance().onSwitchAccount();
		}
	}

	@Override
	public void submitExtraData(UserExtraData data) {
		try
		{
			// only entering a server uploads role info
			if(data != null && data.getDataType() == 3){
				// The role level string is parsed with Integer.valueOf. A value such as "Lv3"
				// throws NumberFormatException, which the catch below absorbs, and the upload is
				// skipped.
				ZallaToRoleInfo roleinfo = new ZallaToRoleInfo(data.getRoleName(),Integer.valueOf(data.getRoleLevel()),data.getServerName(),data.getMoneyNum());
				ZallaToSDK.uploadPlayInfo(roleinfo, new UploadPlayInfoListener(){

					@Override
					public void onSuccess(String msg) {
						super.onSuccess(msg);
					}
					
					@Override
					public void onFailure(String msg) {
						super.onFailure(msg);
					}
					
				} );
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void exit() {
		// A confirmed quit reports the result, finishes the activity and ends the process. A
		// declined quit only reports the cancel.
		ZallaToSDK.exitGame(ZallaToFuseSDK.getInstance().getContext(), new ExitGameListener(){

			@Override
			public void onSuccess() {
				ZallaToFuseSDK.getInstance().onSureQuitResult();
				ZallaToFuseSDK.getInstance().getContext().finish();
				System.exit(0);
			}

			@Override
			public void onFail() {
				ZallaToFuseSDK.getInstance().onCancelQuitResult();
			}
			
		});
	}

	@Override
	public void realNameRegister() {
		// This always reports false without contacting the ZallaTo SDK.
		ZallaToFuseSDK.getInstance().onRealName(false);
	}

	@Override
	public void queryAntiAddiction() {
		// The age string from ZallaToSDK is converted to an int, so "18" is reported as 18.
		ZallaToFuseSDK.getInstance().onAntiAddiction(Integer.parseInt(ZallaToSDK.getUserAge()));
	}

	@Override
	public void logout() {
		try
		{
			ZallaToSDK.doLogout();
			// onLogout is reported only when doLogout returns without throwing.
			ZallaToFuseSDK.getInstance().onLogout();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}
}
