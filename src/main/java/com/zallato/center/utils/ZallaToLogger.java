/*
 * Sends messages to android Log under one fixed tag, each level writing only while DEBUG_MODES is
 * true, which holds until setOpenLog(false) is called.
 */
package com.zallato.center.utils;

import android.util.Log;

public class ZallaToLogger {

	private final static String TAG = "ZallaToCenter";
	public static boolean DEBUG_MODES = true;

	// 设置是否开启日志
	public static void setOpenLog(boolean debug) {
		DEBUG_MODES = debug;
	}

	public static void i(String msg) {
		// Concatenating with "" turns a null message into the text "null".
		if (DEBUG_MODES)
			Log.i(TAG, "" + msg);
	}

	public static void d(String msg) {
		if (DEBUG_MODES)
			Log.d(TAG, "" + msg);
	}

	public static void e(String msg) {
		if (DEBUG_MODES)
			Log.e(TAG, "" + msg);
	}

	public static void v(String msg) {
		if (DEBUG_MODES)
			Log.v(TAG, "" + msg);
	}

	public static void w(String msg) {
		if (DEBUG_MODES)
			Log.w(TAG, "" + msg);
	}

}
