/*
 * Keeps one shared instance that routes account calls (login, logout, account centre, extra-data
 * reports, exit) to a single IUser implementation chosen once by init(). Until init() has run,
 * every forwarding method does nothing, because each one checks for a null plugin first. init()
 * uses the built-in SSUser when plugin type 1 is not supported, or when a stored "isSwitch"
 * preference equals 2 and the SDK params lack "noSwitch". Otherwise it uses the plugin that
 * PluginFactory builds for type 1. submitExtraData() reports the data itself before handing it to
 * that plugin.
 */
package com.zallato.sdk.plugin;

import com.zallato.sdk.IUser;
import com.zallato.sdk.PluginFactory;
import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.UserExtraData;
import com.zallato.sdk.utils.WriterLogUp;
import com.zallato.sdk.utils.record.RecordGameTime;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;
import com.zallato.sdk.verify.ReQueenApi;
import com.zallato.sdk.verify.ZallaToSubmitExtra;

public class ZallaToUser {

	/**
	 * Created on the first getInstance() call and reused for every call after that.
	 */
	private static ZallaToUser instance;
	/**
	 * Stays null until init() runs, and every method below skips its work while it is null.
	 */
	private IUser userPlugin;

	/**
	 * Records which branch init() took, so callers can tell whether SSUser replaced the factory
	 * plugin.
	 */
	public boolean isSwitch;

	private ZallaToUser() {

	}

	public static ZallaToUser getInstance() {
		if (instance == null) {
			instance = new ZallaToUser();
		}
		return instance;
	}

	/**
	 * Must run before any other call. For example, with plugin 1 supported, no "noSwitch" in the
	 * params and "2" stored, it picks SSUser. With "0" or nothing stored it picks the factory
	 * plugin. A stored value that is not an integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public void init() {
		if(!PluginFactory.getInstance().isSupportPlugin(1)){
			userPlugin = new SSUser();
			isSwitch = false;
		}else{
			if(ZallaToFuseSDK.getInstance().getSDKParams().contains("noSwitch")){
				isSwitch = false;
			}else{
				// The default "0" means a fresh install with nothing stored falls through to the
				// factory plugin.
				isSwitch = Integer.valueOf(SSFuseSharedPreferencess.getSharedPreferences(ZallaToFuseSDK.getInstance().getContext(),"isSwitch","0")).intValue() == 2 ? true:false;
			}
			if(isSwitch){
				userPlugin = new SSUser();
			}else{
				userPlugin = (IUser)PluginFactory.getInstance().initPlugin(1);
			}
		}
		SSFuseLogger.getInstance().d("isSwitch: "+isSwitch);
	}

	/**
	 * Returns false before init() or whenever the plugin is null.
	 */
	public boolean isSupport(String method) {
		return userPlugin == null ? false : userPlugin.isSupportMethod(method);
	}

	public void login() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK login()-----------");
			userPlugin.login();

			// Recorded only after the plugin's login() returns, and only on this no-argument path,
			// not on login(customData).
			WriterLogUp.getInstall().recordData(WriterLogUp.LOGIN);
		}
	}

	public void login(String customData) {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK login(customData)-----------");
			userPlugin.loginCustom(customData);
		}

	}

	public void switchLogin() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK switchLogin()-----------");
			userPlugin.switchLogin();
		}

	}

	public void showAccountCenter() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK showAccountCenter()-----------");
			userPlugin.showAccountCenter();
		}

	}

	public void realNameRegister() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK realNameRegister()-----------");
			userPlugin.realNameRegister();
		}

	}

	public void queryAntiAddiction() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK queryAntiAddiction()-----------");
			userPlugin.queryAntiAddiction();
		}

	}

	public void logout() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK logout()-----------");
			userPlugin.logout();
		}

	}

	/**
	 * Reports first, then forwards to the plugin. Any exception is caught and logged, so the
	 * caller never sees it. If the report throws, the plugin is not called at all, and a null
	 * extraData ends here as a caught NullPointerException.
	 */
	public void submitExtraData(UserExtraData extraData) {
		try {
			// data type 4 is a level-up, reported separately
			if (extraData.getDataType() != 4) {
				// Every type other than 4 goes through submitExtraY, and the extra local steps
				// below run only for types 1, 2, 3 and 5.
				ZallaToSubmitExtra.submitExtraY(extraData.getDataType(), extraData);
				
				if (extraData.getDataType() == 3) {
					SSFuseLogger.getInstance().i("UPDATE SUC .TYPE_ENTER_GAME.");
					// On type 3 the time record is opened before the last-end lookup. On type 5,
					// goEnds() runs first.
					RecordGameTime.openByTime();
					RecordGameTime.selectDataByLastEnd(RecordGameTime.RECORD_STATE_ENTER);
				} else if (extraData.getDataType() == 5) {
					SSFuseLogger.getInstance().i("UPDATE SUC .TYPE_EXIT_GAME.");
					RecordGameTime.goEnds();
					RecordGameTime.selectDataByLastEnd(RecordGameTime.RECORD_STATE_EXIT);
					
				}  else if (extraData.getDataType() == 1) {
					SSFuseLogger.getInstance().i("UPDATE SUC .TYPE_SELECT_SERVER.");
				} else if (extraData.getDataType() == 2) {
					SSFuseLogger.getInstance().i("UPDATE SUC .TYPE_CREATE_ROLE.");
				}
			} else {
				SSFuseLogger.getInstance().i("UPDATE SUC .TYPE_LEVEL_UP.");
				ReQueenApi.levelRequest(extraData);
			}
			
			// Reached for every data type, including level-ups, once reporting has finished
			// without throwing.
			if (userPlugin != null) {
				SSFuseLogger.getInstance().d("-----------SDK submitExtraData()-----------");
				userPlugin.submitExtraData(extraData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SSFuseLogger.getInstance().e("----上报数据错误----");
		}
	}

	public void exit() {
		if (userPlugin != null) {
			SSFuseLogger.getInstance().d("-----------SDK exit()-----------");
			userPlugin.exit();
		}
	}

}
