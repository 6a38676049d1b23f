/*
 * Reports a device activation: init starts a background thread that gathers channel id, phone
 * model, MAC, IMEI, UDID, app id and IP from the SDK context and PhoneInfoUtil, logs them, and
 * sends them as query parameters of a GET request to activateURL through ZallaToHttpUtils.httpGet.
 * The response is not read, and any exception is caught and printed, so a failed report never
 * reaches the caller.
 */
package com.zallato.sdk.utils;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活统计
 */

public class ActivateStatistical {
    /**
     * 激活的请求地址
     */
    private final String activateURL = "https://stats.example/api/deviceActive.html";

    /**
     * Runs the report on a new thread so the network call in httpGet does not block the caller;
     * each call starts another thread and sends another report.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onStatistical();
            }
        }).start();

    }

    private void onStatistical() {
        try {
            Map<String, String> params = new HashMap<String, String>();

            //渠道id
            String cid = "" + ZallaToFuseSDK.getInstance().getCurrChannel();
            String model = PhoneInfoUtil.getPhoneModel(); //获取手机型号
            String mac = PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext());
            String imei = PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext());
            // 获取设备的udid
            String udid = PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()) ;
            //游戏id
            String gameid = "" + ZallaToFuseSDK.getInstance().getAppID();
            String ip = PhoneInfoUtil.getIPAddress(ZallaToFuseSDK.getInstance().getContext());
            SSFuseLogger.getInstance().e("cid==" + cid);
            SSFuseLogger.getInstance().e("model==" + model);
            SSFuseLogger.getInstance().e("mac==" + mac);
            SSFuseLogger.getInstance().e("imei==" + imei);
            SSFuseLogger.getInstance().e("udid==" + udid);
            SSFuseLogger.getInstance().e("gameid==" + gameid);
            SSFuseLogger.getInstance().e("ip==" + ip);
            SSFuseLogger.getInstance().setTesting(4086, 3, "-----------" + "cid==：" + cid);
            // These parameter names become the query keys as written; getParams URL-encodes only
            // the values.
            params.put("cid", cid);
            params.put("imei", imei);
            params.put("mac", mac);
            params.put("model", model);
            params.put("udid", udid);
            params.put("gameid", gameid);
            params.put("ip", ip);

            SSFuseLogger.getInstance().d("ActivateStatistical=====activateURL==" + activateURL);
            SSFuseLogger.getInstance().d("======激活统计=======");

            // The returned body is discarded; httpGet returns null on failure rather than
            // throwing, so the catch here only sees errors raised while gathering the values.
            ZallaToHttpUtils.httpGet(activateURL, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
