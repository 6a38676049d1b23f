/*
 * Sends report requests as an IZallaToRequestUpListener. Each constructor fills one payload: error
 * text, UserExtraData, or a type and time pair; the matching request method sends it. Log and
 * duration reports post a form map with ZallaToHttpUtils.httpPost and return getState of the
 * response, and the level report is passed to ZallaToSubmitExtra. A JSONException is logged and
 * reported as false.
 */
package com.zallato.sdk.verify;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.UserExtraData;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.TimeCalcUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;
import com.zallato.sdk.verify.interfaces.IZallaToRequestUpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RecordRequestHttpBocImp implements IZallaToRequestUpListener {
	/**
	 * Only the fields set by the constructor used are filled; the rest keep their defaults of null
	 * or 0.
	 */
	private UserExtraData extraData;
	private int type;
	private int time;
	private String errorLog;

	
	public RecordRequestHttpBocImp(int type, int time) {
		this.type = type;
		this.time = time;
	}
	
	public RecordRequestHttpBocImp(String error) {
		this.errorLog = error;
	}
	
	public RecordRequestHttpBocImp(UserExtraData userExtraData) {
		this.extraData = userExtraData;
	}

	@Override
	public boolean request() {
		// This implementation sends nothing for the plain request and always returns false.
		return false;
	}

	@Override
	public boolean requestLevel() {
		// extraData is null when the object was built with either other constructor.
		return ZallaToSubmitExtra.getSubmitExtraByState(extraData, 
				 "https://report.game-sdk.example/reportLevel");
	}
	
	@Override
	public boolean requestTimeLength() {
		return RecordRequestHttpBocImp.requestTimeUp(type, time);
	}

	@Override
	public boolean requestLog() {
		return RecordRequestHttpBocImp.writeLogRequest(errorLog);
	}
	
	/**
	 * Device and app fields common to reports; requestTimeUp starts from this map.
	 */
	protected static Map<String, String> getPublicMap() {
		Map<String, String> logMap = null;
		try {
			logMap = new HashMap<String, String>();
			logMap.put("createTime", "" + TimeCalcUtils.getInstall().getCurrentDateString());
			logMap.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
			logMap.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("udid", "" + PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("model", PhoneInfoUtil.getPhoneModel());
			logMap.put("systemType", "" + "0");
			logMap.put("gameName", PhoneInfoUtil.getAppName(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
		} catch (Exception e) {
			logMap.put("createTime", "" + TimeCalcUtils.getInstall().getCurrentDateString());
			logMap.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
			logMap.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("udid", "" + PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
			logMap.put("model", PhoneInfoUtil.getPhoneModel());
			logMap.put("systemType", "" + "0");
			logMap.put("gameName", "");
			logMap.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
		}

		return logMap;
	}
	
	/**
	 * Builds its own map with gameid instead of appID and does not use getPublicMap.
	 */
	protected static boolean writeLogRequest(String infoTx) {
		boolean f = false;
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("gameid", "" + ZallaToFuseSDK.getInstance().getAppID());
		logMap.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
		logMap.put("systemType", "" + "0");
		logMap.put("uid", "" + ZallaToFuseSDK.getInstance().getUToken().getUserID());
		logMap.put("upTime", TimeCalcUtils.getInstall().getCurrentDateString());
		logMap.put("infoTx", infoTx);
		
        // Only JSONException is caught; other exceptions from the post reach the caller.
        try {
        	String response = ZallaToHttpUtils.httpPost("https://report.game-sdk.example/reportLog", logMap);
			f = ZallaToHttpUtils.getState(response);
		} catch (JSONException e) {
			SSFuseLogger.getInstance().e("JSON PARSE ERROR");
		}
        
		return f;
	}
	
	protected static boolean requestTimeUp(int type, int time) {
		boolean f = false;
		Map<String, String> logMap = RecordRequestHttpBocImp.getPublicMap();

		// The common fields are extended here; for example, type 2 and time 60 send "type"="2" and
		// "time"="60".
		logMap.put("uid", "" + ZallaToFuseSDK.getInstance().getUToken().getUserID());
		logMap.put("time", "" + time);
		logMap.put("type", "" + type);
		
		try {
        	String response = ZallaToHttpUtils.httpPost("https://report.game-sdk.example/reportDuration", logMap);
			f = ZallaToHttpUtils.getState(response);
		} catch (JSONException e) {
			SSFuseLogger.getInstance().e("JSON PARSE ERROR");
		}
		
		return f;
	}

}
