/*
 * Reads the running app's own ApplicationInfo flags and tests the debuggable bit; it keeps no
 * state.
 */
package com.yx.sanhai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class CommonUtils {

    /**
     * True when the app is built debuggable (android:debuggable, or a debug build).
     */
    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
