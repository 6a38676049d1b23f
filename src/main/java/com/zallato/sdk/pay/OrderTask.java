/*
 * Runs one order request as an AsyncTask. doInBackground builds a form from the SDK singleton's
 * app, channel and user plus the pay params, signs it, and posts it. On state 1 it copies the
 * server's orderID and extension into that same params object and saves it. onPostExecute then
 * gets that object or null on the main thread. With no listener set through setOnPays, a
 * successful order is saved but nothing else happens.
 */
package com.zallato.sdk.pay;

import android.os.AsyncTask;

import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.SSFusePayParams;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.utils.EncryptUtils;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.sp.SSFuseSharedPreferencess;
import com.zallato.sdk.verify.ZallaToPayVerify;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the pay server for an order off the main thread. The order id and the server's extension
 * are set on the params, which are stored under ZallaToPayVerify.PAY_PARAMS_KEY for the later
 * verification, and onPay gets them on the main thread. A refused or broken order reports code 11.
 */
public class OrderTask extends AsyncTask<SSFusePayParams, Void, SSFusePayParams> {

    /**
     * The order endpoint; the form goes there as a POST through ZallaToHttpUtils.httpPost.
     */
    private static final String ORDER_URL = "https://pay.game-sdk.example/pay/getOrderID";

    public interface OnPay {
        void onPay(SSFusePayParams data);
    }

    private OnPay onPay;

    public void setOnPays(OnPay onPay) {
        this.onPay = onPay;
    }

    @Override
    protected SSFusePayParams doInBackground(SSFusePayParams... datas) {
        SSFusePayParams data = datas[0];
        try {
            ZallaToFuseSDK sdk = ZallaToFuseSDK.getInstance();
            // The int user id becomes text once, so the form field and the signature use the same
            // string.
            String userID = "" + sdk.getUToken().getUserID();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appID", "" + sdk.getAppID());
            params.put("channelID", "" + sdk.getCurrChannel());
            params.put("userID", userID);
            params.put("productID", data.getProductId());
            params.put("productName", data.getProductName());
            params.put("productDesc", data.getProductDesc());
            params.put("money", "" + data.getPrice());
            params.put("buyNum", "" + data.getBuyNum());
            params.put("roleID", data.getRoleId());
            params.put("roleName", data.getRoleName());
            params.put("serverID", data.getServerId());
            params.put("serverName", data.getServerName());
            params.put("vip", data.getVip());
            params.put("extension", data.getExtension());
            // Signed like the auth request: named fields in a fixed order, then the app key.
            StringBuilder sb = new StringBuilder();
            // Only five values are signed, and no separator comes between the name=value pairs.
            // For example, appID 7 and channel 3 start the string as "appID=7channelID=3userID=".
            // Product name, role, server and extension are not part of the signature.
            sb.append("appID=").append(sdk.getAppID())
                    .append("channelID=").append(sdk.getCurrChannel())
                    .append("userID=").append(userID)
                    .append("productID=").append(data.getProductId())
                    .append("money=").append(data.getPrice())
                    .append(sdk.getAppKey());
            // md5 already gives 32 lowercase hex digits, so the sign is always lowercase.
            params.put("sign", EncryptUtils.md5(sb.toString()).toLowerCase());

            // An answer that is not JSON makes the JSONObject constructor throw; the catch below
            // turns that into null and so into code 11.
            JSONObject json = new JSONObject(ZallaToHttpUtils.httpPost(ORDER_URL, params));
            // optInt gives 0 when state is missing, so an answer without it counts as refused.
            if (json.optInt("state") != 1) {
                SSFuseLogger.getInstance().e("order refused: " + json.optString("msg"));
                return null;
            }
            // getJSONObject and getString throw when data or orderID is missing, so an accepted
            // answer without an order id still ends in code 11. A missing extension becomes ""
            // through optString.
            JSONObject order = json.getJSONObject("data");
            data.setOrderID(order.getString("orderID"));
            // The server's extension replaces the game's own extension sent in the form, and SSPay
            // later opens this value as the cashier page.
            data.setExtension(order.optString("extension"));
            // Saved only after the order id and extension are set, so the later verification reads
            // the completed order.
            SSFuseSharedPreferencess.saveSharedPreferencesByObject(sdk.getContext(), ZallaToPayVerify.PAY_PARAMS_KEY, data);
            return data;
        } catch (Exception e) {
            SSFuseLogger.getInstance().e("order failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(SSFusePayParams data) {
        // null covers both a refused order and a thrown exception, so both report the same code
        // 11.
        if (data == null) {
            ZallaToFuseSDK.getInstance().onResult(11, "pay fail: no order");
        } else if (onPay != null) {
            onPay.onPay(data);
        }
    }
}
