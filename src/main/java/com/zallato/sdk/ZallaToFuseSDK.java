/*
 * Central singleton that ties the game to the plugins. init must run first: it stores the
 * Activity, loads the properties file into SDKParams, builds the plugins and tells the listener.
 * Event methods forward plugin outcomes to the game's listener and drop them when none is set.
 * onLoginResult also runs verification on a worker thread and keeps the UToken. The lifecycle
 * methods fan each Activity callback out to the adapters registered since the last init.
 */
package com.zallato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zallato.sdk.plugin.PJVersionUpdate;
import com.zallato.sdk.plugin.ZallaToAnalytics;
import com.zallato.sdk.plugin.ZallaToDownload;
import com.zallato.sdk.plugin.ZallaToPay;
import com.zallato.sdk.plugin.ZallaToUser;
import com.zallato.sdk.utils.ActivateStatistical;
import com.zallato.sdk.utils.WriterLogUp;
import com.zallato.sdk.utils.phone.PhoneInfoUtil;
import com.zallato.sdk.verify.UToken;
import com.zallato.sdk.verify.ZallaToVerify;
import com.zallato.sdk.verify.interfaces.IPayStateByGone;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's core: it holds the host Activity, the config, the game's listener and the last login
 * verification, builds the plugins at init and passes the Activity's lifecycle to every
 * registered ActivityCallbackAdapter.
 */
public class ZallaToFuseSDK {

    /** The SDK config in assets: SDK params and the plugin class per type. */
    static final String CONFIG_FILE = "zallato_sdk.properties";

    private static ZallaToFuseSDK instance = new ZallaToFuseSDK();

    /**
     * setActivityCallback fills this list and every init empties it, so adapters registered before
     * init stop getting lifecycle calls.
     */
    private final List<ActivityCallbackAdapter> activityCallbacks = new ArrayList<>();
    /**
     * This class adds its own payState here once; other code can add to the same list.
     */
    private final List<IPayStateByGone> goPayStateList = new ArrayList<>();
    private Activity context;
    /**
     * Starting with empty params means getSDKParams never returns null before init; every key
     * reads as missing until then.
     */
    private SDKParams sdkParams = new SDKParams(new Properties());
    private ISSFuseActivitySDKListener listener;
    /**
     * Written only on the main thread, in the posted part of onLoginResult.
     */
    private UToken tokenData;

    private int appID;
    private String appKey;
    private int currChannel;
    private String authURL;
    private String sdkVersionCode;

    /**
     * Turns the pay verification into the game's pay result on the main thread: paid gives
     * onPayResult, failed or broken gives code 11.
     */
    private final IPayStateByGone payState = new IPayStateByGone() {
        @Override
        public void getStartPay(Object ltws) {
        }

        @Override
        public void getPayResultBySuc(final SSFusePayParams ltwsPayParams) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onPayResult(new SSFusePayResult(ltwsPayParams.getProductId()));
                }
            });
        }

        @Override
        public void getPayResultByFailed(Object code) {
            payFailed("pay fail");
        }

        @Override
        public void getPayResultByErrCatch(Exception e) {
            payFailed("pay fail: " + e.getMessage());
        }

        // Both failure paths report code 11, and only the exception path adds the exception's
        // message text.
        private void payFailed(final String msg) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onResult(11, msg);
                }
            });
        }
    };

    private ZallaToFuseSDK() {
    }

    public static ZallaToFuseSDK getInstance() {
        return instance;
    }

    /**
     * Set this before init, or the init result and any early events are dropped.
     */
    public void setSDKListener(ISSFuseActivitySDKListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the assets config, then builds the user, pay, analytics and download plugins,
     * which register their lifecycle callbacks anew; the user plugin reports the init result code. Device activation and the game update check
     * run in the background.
     */
    public void init(Activity activity) {
        context = activity;
        // Clearing before the plugins are built lets them register their callbacks again without
        // duplicates when init runs twice.
        activityCallbacks.clear();
        Properties configs = new Properties();
        // A missing or unreadable file is only logged. init goes on with empty params, so ints
        // read 0, strings read null and no plugin type is supported.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            // Reading through a UTF-8 reader keeps non-ASCII values intact, whereas
            // Properties.load on a raw stream reads them as ISO-8859-1.
            configs.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            SSFuseLogger.getInstance().e("SDK config " + CONFIG_FILE + " not read: " + e.getMessage());
        }
        sdkParams = new SDKParams(configs);
        appID = sdkParams.getInt("ZALLATO_APPID");
        appKey = sdkParams.getString("ZALLATO_APPKEY");
        currChannel = sdkParams.getInt("ZALLATO_CHANNEL");
        authURL = sdkParams.getString("ZALLATO_AUTH_URL");
        sdkVersionCode = sdkParams.getString("ZALLATO_SDK_VERSION_CODE");

        WriterLogUp.restartSBulder();
        WriterLogUp.getInstall().recordData(WriterLogUp.INIT);
        // The contains check keeps repeated init calls from adding payState more than once.
        if (!goPayStateList.contains(payState)) {
            goPayStateList.add(payState);
        }

        // These are built only after sdkParams is replaced, so anything here that reads the SDK
        // params sees the loaded config.
        ZallaToUser.getInstance().init();
        ZallaToPay.getInstance().init();
        ZallaToAnalytics.getInstance().init();
        ZallaToDownload.getInstance().init();
        // onInitResult fires after the plugin setup calls return, whether or not any plugin was
        // found.
        if (listener != null) {
            listener.onInitResult(new InitResult());
        }

        new ActivateStatistical().init();
        // The update check runs on its own thread so that init returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PJVersionUpdate.getInstance().updates();
            }
        }).start();
    }

    /**
     * There is no duplicate check: adding the same adapter twice gets it every call twice until
     * the next init clears the list.
     */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    public void runOnMainThread(Runnable runnable) {
        // A new Handler on the main Looper is made each time, and the Runnable is always queued,
        // never run inline, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public int getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getCurrChannel() {
        return currChannel;
    }

    public String getAuthURL() {
        return authURL;
    }

    public String getSDKVersionCode() {
        return sdkVersionCode;
    }

    /**
     * The last login verification; null before the first one.
     */
    public UToken getUToken() {
        return tokenData;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect every holder.
     */
    public List<IPayStateByGone> getGoPayStateList() {
        return goPayStateList;
    }

    /**
     * Every result code is logged through SSFuseLogger before it reaches the listener.
     */
    public void onResult(int code, String msg) {
        SSFuseLogger.getInstance().d("onResult " + code + ": " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        // A plain login passes flag "0".
        onLoginResult(result, "0");
    }

    /**
     * Tells the listener, then verifies the login with the auth server off the main thread and
     * hands the kept UToken to onAuthResult on the main thread. flag "2" marks a login made
     * during an account switch.
     */
    public void onLoginResult(final String result, final String flag) {
        if (listener != null) {
            listener.onLoginResult(result);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UToken token = ZallaToVerify.auth(result, flag);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // tokenData is replaced even when verification failed, so getUToken
                        // returns the latest attempt, not the last success.
                        tokenData = token;
                        // The log upload happens only after a successful verification and reads
                        // the IMEI through the stored Activity, so init must have set context.
                        if (token.isSuc()) {
                            WriterLogUp.getInstall().uploadLog(PhoneInfoUtil.getIMEI(context));
                        }
                        if (listener != null) {
                            listener.onAuthResult(token);
                        }
                    }
                });
            }
        }).start();
    }

    public void onSwitchAccount() {
        if (listener != null) {
            listener.onSwitchAccount();
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onSureQuitResult() {
        if (listener != null) {
            listener.onSureQuitResult();
        }
    }

    public void onCancelQuitResult() {
        if (listener != null) {
            listener.onCancelQuitResult();
        }
    }

    public void onRealName(boolean isRealName) {
        // Sent through the generic onResult channel rather than a dedicated listener method.
        onResult(40, String.valueOf(isRealName));
    }

    public void onAntiAddiction(int age) {
        // The age goes out as decimal text, e.g. 17 becomes "17".
        onResult(41, String.valueOf(age));
    }

    public void onPayResult(SSFusePayResult result) {
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    public void onCreate() {
        // Each lifecycle forwarder calls the adapters in registration order and does nothing when
        // none is registered.
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onCreate();
        }
    }

    public void onStart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onRestart() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onSaveInstanceState(outState);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed() {
        // Back presses are only forwarded; nothing here decides whether the Activity finishes.
        for (ActivityCallbackAdapter callback : activityCallbacks) {
            callback.onBackPressed();
        }
    }
}
