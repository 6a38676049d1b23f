/*
 * Singleton wrapper over android.util.Log with the tag SSFuseSDK. Every method reads the static
 * DEBUG_MODES flag at call time, so a change takes effect on the next call.
 */
package com.zallato.sdk;

import android.util.Log;

/**
 * The SDK's logger. Nothing is written while DEBUG_MODES is false.
 */
public class SSFuseLogger {

    private static final String TAG = "SSFuseSDK";

    /**
     * Set from the host app (ZallaToSDKHelp.initSDK) before init.
     */
    public static boolean DEBUG_MODES = true;

    private static SSFuseLogger instance = new SSFuseLogger();

    private SSFuseLogger() {
    }

    public static SSFuseLogger getInstance() {
        return instance;
    }

    public void d(String msg) {
        if (DEBUG_MODES) {
            // The empty-string prefix turns a null message into the text null.
            Log.d(TAG, "" + msg);
        }
    }

    public void i(String msg) {
        if (DEBUG_MODES) {
            Log.i(TAG, "" + msg);
        }
    }

    public void w(String msg) {
        if (DEBUG_MODES) {
            Log.w(TAG, "" + msg);
        }
    }

    public void e(String msg) {
        if (DEBUG_MODES) {
            Log.e(TAG, "" + msg);
        }
    }

    /**
     * The trace channel: code names the trace (the SDK uses 4086), level is 1 verbose, 2 debug,
     * 3 info and 4 error.
     */
    public void setTesting(int code, int level, String msg) {
        if (DEBUG_MODES) {
            int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.ERROR};
            // level is clamped to 1..4 before indexing, so level 0 logs as verbose and level 9 as
            // error. The tag gets the code appended, e.g. SSFuseSDK4086.
            Log.println(priorities[Math.max(1, Math.min(level, 4)) - 1], TAG + code, "" + msg);
        }
    }
}
