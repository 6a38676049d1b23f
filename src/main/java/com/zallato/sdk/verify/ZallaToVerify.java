/*
 * Authenticates a login result against the SDK's auth server and sends other signed key/value
 * pairs to the same server. auths builds device and app parameters, signs them with an MD5 over
 * the app ID, channel, payload and app key, and sends a GET. parseAuthResult turns the JSON reply
 * into a UToken. When a user plugin is active and not switching, it also stores the username and
 * token locally. Any failure yields an empty UToken rather than an exception. postSigned uses a
 * different signing string and POST and returns the raw reply. The static flag keeps the last
 * checkUpdate value sent.
 */
package com.zallato.sdk.verify;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zallato.center.utils.Utils;
import com.zallato.sdk.PluginFactory;
import com.zallato.sdk.SSFuseLogger;
import com.zallato.sdk.ZallaToFuseSDK;
import com.zallato.sdk.plugin.ZallaToUser;
import com.zallato.sdk.utils.EncryptUtils;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行用户信息审核的公开类
 *
 */
@SuppressLint("DefaultLocale")
public class ZallaToVerify {
    /**
     * Holds the checkUpdate value from the most recent auths call; it starts as "0" and is
     * overwritten on every auth attempt, even one that later fails.
     */
    public static String flag = "0";

    /**
     * 验证用户信息完整性及可用性. 通过服务器的认证操作来进行.
     *
     * @param result 登录返回的SDK用户验证信息
     * @return 有效的UToken
     */
    public static UToken auth(String result) {
        // Single-argument form always sends checkUpdate as "0".
        return auths(result, "0");
    }
    public static UToken auth(String result, String flag) {
        return auths(result, flag);
    }
    /**
     * Sends the login payload as "extension" together with device and version fields. Any
     * exception in building, signing, sending or parsing is caught and turned into an empty
     * UToken, so callers never see a throw.
     */
    protected static UToken auths(String result, String flag) {
        SSFuseLogger.getInstance().i("----验证信息完整性-----");
        SSFuseLogger.getInstance().i("没有加密的result: " + result);
        UToken token;
        try {
            // 发送请求, 进行验证
            Map<String, String> params = new HashMap<String, String>();
            params.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
            params.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
            params.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
            params.put("model", PhoneInfoUtil.getPhoneModel()); // 手机型号
            params.put("udid", PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
            params.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
            params.put("channelSYID", ""+ PhoneInfoUtil.getFromAssets("YINHU_CONFIGS.ini"));
            params.put("extension", result);
            params.put("sdkVersionCode", ZallaToFuseSDK.getInstance().getSDKVersionCode());
            params.put("gameVersionCode", PhoneInfoUtil.getPhoneGameVersion(ZallaToFuseSDK.getInstance().getContext()));
            params.put("checkUpdate", flag);
            ZallaToVerify.flag = flag;
            SSFuseLogger.getInstance().i("--The tokenInfo.getAppID(): " + ZallaToFuseSDK.getInstance().getAppID());
            SSFuseLogger.getInstance().i("The tokenInfo.getCurrChannel(): " + ZallaToFuseSDK.getInstance().getCurrChannel());
            SSFuseLogger.getInstance().i("The tokenInfo.result(): " + result);
            SSFuseLogger.getInstance().i("The tokenInfo.getSDKVersionCode(): " + ZallaToFuseSDK.getInstance().getSDKVersionCode());

            // Signature input has no separators between pairs, e.g. appID 10, channel 3, extension
            // "abc", key "K" gives md5("appID=10channelID=3extension=abcK"), lowercased.
            StringBuilder sb = new StringBuilder();
            sb.append("appID=").append("" + ZallaToFuseSDK.getInstance().getAppID()) // 应用ID
                    .append("channelID=").append(ZallaToFuseSDK.getInstance().getCurrChannel()) // 渠道号
                    .append("extension=").append(result)
                    .append(ZallaToFuseSDK.getInstance().getAppKey()); // 应用密钥
            String sign = EncryptUtils.md5(sb.toString()).toLowerCase();
            params.put("sign", sign);

            // Auth goes out as GET to the SDK's configured auth URL; the raw reply is logged
            // before parsing.
            String authResult = ZallaToHttpUtils.httpGet(ZallaToFuseSDK.getInstance().getAuthURL(), params);
            SSFuseLogger.getInstance().i("The tokenInfo.sign: " + sign.toString());
            SSFuseLogger.getInstance().i(" The auth result is " + authResult);
            token = parseAuthResult(authResult);
        } catch (Exception e) {
            SSFuseLogger.getInstance()
                    .e("auth failed. the message exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            token = new UToken();
        }
        return token;
    }

    /**
     * A null or empty reply, a state other than 1, or malformed JSON each give an empty UToken.
     * Only state 1 with a "data" object gives a filled token.
     */
    private static UToken parseAuthResult(String authResult) {
        UToken token;
        if (authResult == null || TextUtils.isEmpty(authResult)) {
            token = new UToken();
        } else {
            try {
                SSFuseLogger.getInstance().d("parseAuthResult-authResult= " + authResult);
                JSONObject jsonObj = new JSONObject(authResult);
                // optInt returns 0 when "state" is missing or not numeric, so such replies fail
                // the state check.
                int state = jsonObj.optInt("state");
                if (state != 1) {
                    SSFuseLogger.getInstance()
                            .d("auth failed. the state is " + state);
                    token = new UToken();
                } else {
                    // getJSONObject throws JSONException when "data" is missing, so that case ends
                    // in the catch below.
                    JSONObject jsonData = jsonObj.getJSONObject("data");
                    if (jsonData == null) {
                        SSFuseLogger.getInstance().d("parseAuthResult===Data===null");
                        token = new UToken();
                    } else {
                        // Local saving happens only when plugin type 1 is supported and the user
                        // plugin is not switching accounts; otherwise the token is just returned.
                        if (PluginFactory.getInstance().isSupportPlugin(1) && !ZallaToUser.getInstance().isSwitch) {
                            // 保存用户信息
                            String username = jsonData.optString("username");
                            String token_str = jsonData.optString("token");
                            String _pwd = PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext());
                            int len = _pwd.length();
                            String pwd = "";
                            // The stored token gets a suffix from the IMEI's last six characters:
                            // IMEI "123456789012345" and token "abc" give "abc|012345". An empty
                            // IMEI stores the token as is.
                            if (len > 0) {
                                pwd = _pwd.substring(len - 6, len);
                                token_str = token_str + "|" + pwd;
                            }
                            SSFuseLogger.getInstance().d("save token for: " + username);
                            Utils.saveUserToken(ZallaToFuseSDK.getInstance().getContext(), username, token_str);
                            // 更新用户名列表
                            Utils.updateUserNameList(ZallaToFuseSDK.getInstance().getContext(), username);
                        }
                        // The returned UToken uses the unsuffixed "token" from the reply, so it
                        // differs from what was saved locally.
                        token = new UToken(jsonData.optInt("userID"), jsonData.optString("sdkUserID"),
                                jsonData.optString("username"), jsonData.optString("sdkUserName"),
                                jsonData.optString("token"), jsonData.optString("extension"),
                                jsonData.optString("suid"));
                    }
                }
            } catch (JSONException e) {
                SSFuseLogger.getInstance().e(
                        "auth failed. the message exception: " + e.getMessage());
                e.printStackTrace();
                token = new UToken();
            }
        }
        return token;
    }


    /**
     * 带签名向验证服务器提交数据.
     *
     * @return 服务器返回结果，失败时为空串
     */
    @SuppressLint("DefaultLocale")
    public static String postSigned(String key, String value) {
        // Unlike auth, this POSTs and returns the server body as-is, or "" when any exception
        // occurs.
        SSFuseLogger.getInstance().i("new flag: " + value);

        String authResult;
        try {
            // 发送请求, 进行验证
            Map<String, String> params = new HashMap<String, String>();
            params.put("ip", ""+PhoneInfoUtil.getNetIp());
            params.put("appID", "" + ZallaToFuseSDK.getInstance().getAppID());
            params.put("imei", PhoneInfoUtil.getIMEI(ZallaToFuseSDK.getInstance().getContext()));
            params.put("mac", PhoneInfoUtil.getMAC(ZallaToFuseSDK.getInstance().getContext()));
            params.put("model", PhoneInfoUtil.getPhoneModel()); // 手机型号
            params.put("udid", PhoneInfoUtil.getUDID(ZallaToFuseSDK.getInstance().getContext()));
            params.put("channelID", "" + ZallaToFuseSDK.getInstance().getCurrChannel());
            params.put("gameVersionCode", PhoneInfoUtil.getPhoneGameVersion(ZallaToFuseSDK.getInstance().getContext()));
            // The caller's pair is added last, so a key matching one of the fixed names above
            // replaces that value; "sign" is still overwritten below.
            params.put(key, value);

            // The signature covers only app ID, channel and value, not key. For appID 10, channel
            // 3, value "v" and key "K" the input is "ba=10ma=3sb=vK.to", MD5-hashed and
            // lowercased.
            StringBuilder sb = new StringBuilder();
            sb.append("ba=").append("" + ZallaToFuseSDK.getInstance().getAppID()) // 应用ID
                    .append("ma=").append(ZallaToFuseSDK.getInstance().getCurrChannel()) // 渠道号
                    .append("sb=").append(value)
                    .append(ZallaToFuseSDK.getInstance().getAppKey()); // 应用密钥
            sb.append(".to");
            String signs = EncryptUtils.md5(sb.toString()).toLowerCase();
            params.put("sign", signs);

            SSFuseLogger.getInstance().i("new flag: " + value);

            authResult = ZallaToHttpUtils.httpPost(ZallaToFuseSDK.getInstance().getAuthURL(), params);
            return authResult;
        } catch (Exception e) {
            SSFuseLogger.getInstance()
                    .e("---验证失败---The message exception: "+e.getMessage());
            // Failure is signalled by an empty string, so callers cannot tell a thrown error from
            // an empty server reply.
            authResult = "";
        }
        return authResult;
    }
}
