/*
 * Checks with the pay server whether the last saved order was paid, and notifies pay listeners.
 * The order is an SSFusePayParams read under PAY_PARAMS_KEY through SSFuseSharedPreferencess; its
 * order ID, or its extension when the ID is null, goes into a GET request. getPayState(int,
 * listener) reports to one listener, with success only when the response is exactly "1".
 * getGoPayState signs the parameters with signcheck, then reports to every listener registered
 * with ZallaToFuseSDK according to the JSON "code" field. Any exception makes the result "" and
 * reaches listeners through getPayResultByErrCatch.
 */
package com.zallato.sdk.verify;

import android.annotation.SuppressLint;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFusePayParams;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.EncryptUtils;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;
import com.zallato.sdk.verify.interfaces.IPayStateByGone;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZallaToPayVerify {
	
	/**
	 * Must match the key under which the order's SSFusePayParams was saved.
	 */
	public static final String PAY_PARAMS_KEY = "jerKo97";
	
	
	/**
	 * 支付校验
	 * 
	 * @param state 未使用
	 * @param goPay 支付监听
	 */
	@SuppressLint("DefaultLocale")
	public static String getPayState(int state, IPayStateByGone goPay) {
		
		// Stays null when nothing can be read; the call on paramsState below then throws, and the
		// outer catch reports it through getPayResultByErrCatch.
		SSFusePayParams paramsState = null;
		
		try {
			paramsState = (SSFusePayParams) SSFuseSharedPreferencess.getSharedPreferencesByObject(ZallaToFuseSDK.getInstance()
					.getContext(), ZallaToPayVerify.PAY_PARAMS_KEY);
			SSFuseLogger.getInstance().i("----getPayState:" + paramsState+"");
		} catch (Exception e) {
			SSFuseLogger.getInstance().e("---read ob---The message exception: "+e.getMessage());
		}
		
		String response;
		try {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
			params.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
			params.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
			params.put("model", PhoneInfoUtil.getPhoneModel());
			params.put("udid", PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
			params.put("channelID", ""+ZallaToFuseSDK.getInstance().getCurrChannel());
			params.put("gameVersionCode", PhoneInfoUtil.getPhoneGameVersion(ZallaToFuseSDK.getInstance().getContext()));
			params.put("orderId", paramsState.getOrderID() == null ? "" + paramsState.getExtension() : "" + paramsState.getOrderID());
			response = ZallaToHttpUtils.httpGet("https://pay.game-sdk.example//pay/status.html", params);
			SSFuseLogger.getInstance().setTesting(4086, 1, "response: "+response);
			// Only the exact string "1" counts as success; any other body, including JSON, goes to
			// getPayResultByFailed.
			if (response.equals("1")) {
				SSFuseLogger.getInstance().i("----getPayResultBySuc:");
				if (goPay != null) {
					goPay.getPayResultBySuc(paramsState);
				}
			}else{
				SSFuseLogger.getInstance().i("----getPayResultByFailed:");
				if (goPay != null) {
					goPay.getPayResultByFailed(paramsState);
				}
			}
		} catch (Exception e) {
			// After any exception the method returns "" rather than a partial response.
			response = "";
			SSFuseLogger.getInstance().e("---验证失败---The message exception: "+e.getMessage());
			if (goPay != null) {
				goPay.getPayResultByErrCatch(e);
			}
		}
		
		return response;		
	}
	
	/**
	 * 支付校验，结果通知所有已注册的支付监听
	 */
	public static String getGoPayState() {
		
		List<IPayStateByGone> payStateList = ZallaToFuseSDK.getInstance().getGoPayStateList();
		
		// With no listeners registered, no request is sent and "" is returned.
		if (payStateList == null || payStateList.size() == 0) {
			return "";
		}
		
		SSFusePayParams paramsState = null;
		String response = "";
		
		try {
			paramsState = (SSFusePayParams) SSFuseSharedPreferencess.getSharedPreferencesByObject(ZallaToFuseSDK.getInstance()
					.getContext(), ZallaToPayVerify.PAY_PARAMS_KEY);
			SSFuseLogger.getInstance().i("----getPayState:" + paramsState+"");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("gameId", "" + ZallaToFuseSDK.getInstance().getAppID());
			params.put("cid", ""+ZallaToFuseSDK.getInstance().getCurrChannel());
			params.put("uid", ZallaToFuseSDK.getInstance().getUToken().getSuid());
			params.put("orderId", paramsState.getOrderID() == null ? "" + paramsState.getExtension() : "" + paramsState.getOrderID());
			// The sign is computed before "sign" is added, so it covers only the four parameters
			// above.
			String sign = signcheck(params, ZallaToFuseSDK.getInstance().getAppKey());
			params.put("sign", sign);
			
			response = ZallaToHttpUtils.httpGet("https://pay.game-sdk.example/pay/yinhu/jrttorder.html", params);
			SSFuseLogger.getInstance().setTesting(4086, 1, "response: "+response);
			SSFuseLogger.getInstance().i("getGoPayState : " + response);
			
			// A body that is not JSON makes JSONObject throw, so every listener gets
			// getPayResultByErrCatch; a missing code reads as 0 and counts as failure.
			JSONObject jsonObject = new JSONObject(response);			
			int code = jsonObject.optInt("code");
			if (code == 1) {
				for (IPayStateByGone goPay : payStateList) {
					goPay.getPayResultBySuc(paramsState);
				}
			}else{
				SSFuseLogger.getInstance().i("code : " + code);
				for (IPayStateByGone goPay : payStateList) {
					SSFuseLogger.getInstance().i("goPay : " + goPay);
					goPay.getPayResultByFailed(paramsState);
				}
			}
		} catch (Exception e) {
			response = "";
			SSFuseLogger.getInstance().e("---验证失败---The message exception: "+e.getMessage());
			
			for (IPayStateByGone goPay : payStateList) {					
				goPay.getPayResultByErrCatch(e);
			}
		}
		
		return response;		
	}
	
	/**
	 * Builds name=value& pairs in key order, appends the secret and returns the lowercase MD5 hex.
	 * For example, {gameId=7, cid=5} gives "cid=5&gameId=7&" followed by the secret. It removes
	 * any "sign" entry from the caller's map.
	 */
	private static String signcheck(Map<String, String> map, String secret) {

			String key = "sign";
			String values = "";

			if (map != null && map.containsKey(key)) {
				map.remove(key);
			}

			Map<String, String> sortedMap = sortMapByKey(map);
			StringBuilder sb = new StringBuilder();
			for (Iterator<String> iter = sortedMap.keySet().iterator(); iter
					.hasNext();) {
				String name = iter.next();
				String value = sortedMap.get(name);
				sb.append(name + "=").append(value + "&");
			}
			// the secret itself is kept out of the log
			SSFuseLogger.getInstance().i(
					"signcheck----sb:" + sb.toString());
			sb.append(secret);
			values = EncryptUtils.md5(sb.toString()).toLowerCase();
			SSFuseLogger.getInstance().i("" + "--md5:" + values);

			return values;
		}
	
	private static Map<String, String> sortMapByKey(Map<String, String> map) {
		// Returns null for a null or empty map.
		if (map == null || map.isEmpty()) {
			return null;
		}

		// This comparator gives String's natural order by UTF-16 code unit, so uppercase keys sort
		// before lowercase ones ("Z" before "a").
		Map<String, String> sortMap = new TreeMap<String, String>(
				new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});

		sortMap.putAll(map);

		return sortMap;
	}
	
	/**
	 * Overload that runs getGoPayState and discards its response.
	 */
	public static void getPayState() {
		getGoPayState();
	}

}
