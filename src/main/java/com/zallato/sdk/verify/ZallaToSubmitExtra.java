/*
 * Builds a parameter map describing one player event and sends it to a report endpoint, then turns
 * the server's reply into a boolean. Every send path goes through getExtraParams, which merges the
 * SDK's shared state (user token, channel, app ID, device info) with the caller's UserExtraData.
 * Three private senders differ in transport and reply check: a GET to a fixed URL, or a POST to a
 * caller URL, each expecting the literal body "success", and a POST that reads a JSON "state"
 * field instead. The public methods are thin wrappers, and one of them retries once.
 */
package com.zallato.sdk.verify;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.UserExtraData;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZallaToSubmitExtra {

    /**
     * Collects SDK-wide and per-event values into a fresh map. Each value is forced to a string
     * with "" + x, so a null field is sent as the text "null" rather than being dropped.
     */
    private static Map<String, String> getExtraParams(int dataType, UserExtraData userExtraData ) {
        Map<String, String> params = null;
		try {
			SSFuseLogger.getInstance().d("----提交扩展数据-----当前渠道：" + ZallaToFuseSDK.getInstance().getCurrChannel());
			
	        params = new HashMap<String, String>();
	        params.put("uid", "" + ZallaToFuseSDK.getInstance().getUToken().getUserID());
	        params.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
	        params.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
	        params.put("dataType", "" + dataType);
	        params.put("serverID", ""  + userExtraData.getServerID());
	        params.put("serverName", "" + userExtraData.getServerName());
	        params.put("roleID", "" + userExtraData.getRoleID());
	        params.put("roleLevel", "" + userExtraData.getRoleLevel());
	        params.put("roleName", "" + userExtraData.getRoleName());
	        params.put("roleGameName", "" + userExtraData.getRoleGameName());
	        params.put("moneyNum", "" + userExtraData.getMoneyNum());
	        params.put("gameName", "" + userExtraData.getGameName());
	        params.put("others", "" + userExtraData.getOthers());
	        // systemType is always sent as "0", whatever the event or caller.
	        params.put("systemType", "" + "0");
	        // channelSYID comes from the contents of an asset file read by PhoneInfoUtil, not from
	        // the SDK instance.
	        params.put("channelSYID", ""+ PhoneInfoUtil.getFromAssets("YINHU_CONFIGS.ini")); 
	        params.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
	        params.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
	        params.put("model", PhoneInfoUtil.getPhoneModel()); // 手机型号
			
			// dataType only picks a log line here; values outside 1 to 5 are still put into the
			// map and sent unchanged.
			switch (dataType) {
				case 1:
					SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据：选择服务器的时候");
					SSFuseLogger.getInstance().d("上报数据：选择服务器的时候");
					break;
				case 2:
	                SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据：创建角色的时候");
					SSFuseLogger.getInstance().d("上报数据：创建角色的时候");
					break;
				case 3:
	                SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据：进入游戏的时候");
					SSFuseLogger.getInstance().d("上报数据：进入游戏的时候");
					break;
				case 4:
	                SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据：等级提升的时候");
					SSFuseLogger.getInstance().d("上报数据：等级提升的时候");
					break;
				case 5:
	                SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据：退出游戏的时候");
					SSFuseLogger.getInstance().d("上报数据：退出游戏的时候");
					break;
				default:
					break;
			}
			SSFuseLogger.getInstance().setTesting(4086, 3, "--The submitExtra getCurrChannel: " + ZallaToFuseSDK.getInstance().getCurrChannel());
	        SSFuseLogger.getInstance().setTesting(4086, 3, "--The submitExtra roleID: " +  userExtraData.getRoleID());
	        SSFuseLogger.getInstance().setTesting(4086, 3, "--The submitExtra roleLevel: " +  userExtraData.getRoleLevel());
	        
			SSFuseLogger.getInstance().d("--The submitExtra getCurrChannel: " + ZallaToFuseSDK.getInstance().getCurrChannel());
	        SSFuseLogger.getInstance().d("--The submitExtra roleID: " +  userExtraData.getRoleID());
	        SSFuseLogger.getInstance().d("--The submitExtra roleLevel: " +  userExtraData.getRoleLevel());
		} catch (Exception e) {
			SSFuseLogger.getInstance().e("上报失败--某数据为空或其它错误");	
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报失败"+ e.getMessage());
			// Any failure while building is logged and rethrown, so the sender's own catch handles
			// it and the request is never made.
			throw e;
		}
		// params is always non-null here, because every exception above is rethrown before this
		// line.
		SSFuseLogger.getInstance().d(">>>" + params.toString());
		return params;
    }

	/**
	 * Sends the event by GET to a fixed report URL. Only an exact "success" body counts as
	 * delivered; a build or network exception leaves response null and returns false.
	 */
	private static boolean submitExtra(int dataType, UserExtraData userExtraData) {
		boolean flagVerify = false;

		String response = null;
		try {
			response = ZallaToHttpUtils.httpGet("https://report.example/log/levelFlow.html",getExtraParams(dataType, userExtraData));
		} catch (Exception e) {
			SSFuseLogger.getInstance().e("上报失败");
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报失败"+ e.getMessage());
		}
		// Comparing from the literal side keeps a null response from throwing and sends it to the
		// failure branch.
		if ("success".equals(response)) {
			flagVerify = true;
			SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据成功：success");
			SSFuseLogger.getInstance().d("上报数据成功：success");
		} else {
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报数据失败");
			SSFuseLogger.getInstance().e("上报数据失败");
		}
		return flagVerify;
	}
	
	/**
	 * Same as the GET sender, but POSTs to the caller's URL with the same "success" check.
	 */
	private static boolean submitExtra(int dataType, UserExtraData userExtraData, String url) {
		boolean flagVerify = false;
		String response = null;
		try {
			response = ZallaToHttpUtils.httpPost(url,getExtraParams(dataType, userExtraData));
		} catch (Exception e) {
			SSFuseLogger.getInstance().e("上报失败，某数据为空或其它错误");
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报失败"+ e.getMessage());
		}
		if ("success".equals(response)) {
			flagVerify = true;
			SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据成功：success");
			SSFuseLogger.getInstance().d("上报数据成功：success");
		} else {
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报数据失败");
			SSFuseLogger.getInstance().e("上报数据失败");
		}
		return flagVerify;
	}
	
	/**
	 * POSTs to the caller's URL with the dataType taken from userExtraData itself. The reply must
	 * be JSON whose "state" is "0"; any other state, a null reply or unparsable JSON all give
	 * false.
	 */
	private static boolean submitExtraByState(UserExtraData userExtraData, String url) {
		boolean flagVerify = false;
		String response = null;
		try {
			response = ZallaToHttpUtils.httpPost(url,getExtraParams(userExtraData.getDataType(), userExtraData));
		} catch (Exception e) {
			SSFuseLogger.getInstance().e("上报失败，某数据为空或其它错误");
			SSFuseLogger.getInstance().setTesting(4086, 4, "上报失败"+ e.getMessage());
		}
		if(response!=null){
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(response);
				// getString throws JSONException when "state" is absent, so a missing field ends
				// in the parse-error branch, not the plain failure one.
				String state=jsonObj.getString("state");
				if(state.equals("0")){
					flagVerify = true;
					SSFuseLogger.getInstance().setTesting(4086, 3, "上报数据成功：success");
					SSFuseLogger.getInstance().d("上报数据成功：success");
				}else{
					SSFuseLogger.getInstance().setTesting(4086, 4, "上报数据失败");
					SSFuseLogger.getInstance().e("上报数据失败");
				}
			} catch (JSONException e) {
				SSFuseLogger.getInstance().e("-->上报解析出错，赶紧联系管理员");
				SSFuseLogger.getInstance().setTesting(4086, 4, "-->上报解析出错，赶紧联系管理员");
			}
		}
		return flagVerify;
	}
	
	public static boolean getSubmitExtraY(int dataType, UserExtraData userExtraData) {
        return submitExtra(dataType, userExtraData);
    }
	
	/**
	 * Takes the event type from the data object rather than from a separate argument.
	 */
	public static boolean getSubmitExtraY(UserExtraData userExtraData, String url) {
        return submitExtra(userExtraData.getDataType(), userExtraData, url);
    }
	
	public static boolean getSubmitExtraByState(UserExtraData userExtraData, String url) {
        return submitExtraByState(userExtraData,url);
    }



    /**
     * Fire-and-forget wrapper: on a false result it tries the GET once more and ignores the second
     * outcome, so at most two requests are sent per call.
     */
    public static void submitExtraY(int dataType, UserExtraData userExtraData) {
        boolean flag = submitExtra(dataType, userExtraData);
        if (!flag) {
            submitExtra(dataType, userExtraData);
        }
    }



}
