/*
 * Measures the display through one shared instance. getInstance stores the latest activity in a
 * static field on each call, and later measurements use that activity's window manager.
 */
package com.zallato.center.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class PhoneWindowManagerUtils {

	private static Activity context;
	private DisplayMetrics dm;
	private static PhoneWindowManagerUtils phoneWindowManagerUtils;

	private PhoneWindowManagerUtils(Activity context) {
		this.context = context;

	}

	public static PhoneWindowManagerUtils getInstance(Activity context) {
		PhoneWindowManagerUtils.context = context;
		if (phoneWindowManagerUtils == null) {
			phoneWindowManagerUtils = new PhoneWindowManagerUtils(context);
		}
		return phoneWindowManagerUtils;
	}

	public DisplayMetrics getDisplayMetrics() {
		if (dm == null) {
			// One DisplayMetrics is reused and refilled on every call, so an object returned
			// earlier changes with the next call.
			dm = new DisplayMetrics();
		}
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

	public int getWindowWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public int getWindowHeight() {
		return getDisplayMetrics().heightPixels;
	}

}
