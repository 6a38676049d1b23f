/*
 * Runs each request on a shared cached thread pool and hands the raw answer back to the main
 * looper. There deliver turns it into exactly one outcome callback followed by onFinish.
 * checkUpdate and getFloatMenu copy the caller's parameters and add the game's id and channel,
 * plus the version for updates, before going through post. The pool is the only state shared
 * between requests.
 */
package com.zallato.center.http;

import android.os.Handler;
import android.os.Looper;

import com.zallato.center.ZallaToSDK;
import com.zallato.center.utils.ZallaToLogger;
import com.zallato.sdk.utils.ZallaToHttpUtils;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the account centre. The request runs off the main thread; the listener is called
 * on the main thread: onStart, then onSuccess(whole answer, msg) when "code" is 1, else
 * onFailure(code, msg), or onExcetion(msg) when no answer or no JSON came back, then onFinish.
 */
public class HttpUtils {

    /**
     * Creates threads as needed and reuses idle ones, so parallel requests do not wait for each
     * other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void post(final String url, final Map<String, String> params, final HttpListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread, before the request is queued.
        listener.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String body = ZallaToHttpUtils.httpPost(url, params);
                // Posting to the main looper lets the listener touch views.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(body, listener);
                    }
                });
            }
        });
    }

    private static void deliver(String body, HttpListener listener) {
        try {
            if (body == null) {
                listener.onExcetion("网络异常，请稍后再试");
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                ZallaToLogger.e("not a JSON answer: " + body);
                listener.onExcetion("数据异常，请稍后再试");
                return;
            }
            String code = json.optString("code");
            String msg = json.optString("msg");
            // Compared as text, so a numeric 1 and a string "1" in the JSON both count as success,
            // since optString turns the number into "1".
            if ("1".equals(code)) {
                listener.onSuccess(json, msg);
            } else {
                listener.onFailure(code, msg);
            }
        } finally {
            // In finally, so onFinish follows every outcome: the early returns and an exception
            // thrown by a callback too.
            listener.onFinish();
        }
    }

    /**
     * The update check names the game, its channel and version.
     */
    public static void checkUpdate(String url, Map<String, String> params, HttpListener listener) {
        Map<String, String> all = withGame(params);
        all.put("version", PhoneInfoUtil.getPhoneGameVersion(ZallaToSDK.getContext()));
        post(url, all, listener);
    }

    /**
     * Float menu, gift and menu-click requests name the game and its channel.
     */
    public static void getFloatMenu(String url, Map<String, String> params, HttpListener listener) {
        post(url, withGame(params), listener);
    }

    private static Map<String, String> withGame(Map<String, String> params) {
        // A copy, so the caller's map is left unchanged; the puts below override any gameId or cid
        // it already held.
        Map<String, String> all = new HashMap<String, String>(params);
        all.put("gameId", "" + ZallaToSDK.getAppId());
        all.put("cid", ZallaToSDK.getZallaToChannelId());
        return all;
    }
}
