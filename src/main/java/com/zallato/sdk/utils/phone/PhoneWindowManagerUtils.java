/*
 * Singleton that reads the screen size in pixels from the default display of the Activity most
 * recently passed to getInstance. Each getInstance call replaces the stored Activity, even when
 * the instance already exists.
 */
package com.zallato.sdk.utils.phone;

import android.app.Activity;
import android.util.DisplayMetrics;

public class PhoneWindowManagerUtils 
{
	private static Activity context=null;
	private  DisplayMetrics dm=null; 
	private static PhoneWindowManagerUtils phoneWindowManagerUtils=null;	
	private PhoneWindowManagerUtils(Activity context){
		super();
		PhoneWindowManagerUtils.context=context;
	}
	
	public static PhoneWindowManagerUtils getInstance(Activity context){
		PhoneWindowManagerUtils.context=context;
		if(phoneWindowManagerUtils==null){
			phoneWindowManagerUtils=new PhoneWindowManagerUtils(context);
		}
		return phoneWindowManagerUtils;
	}
	
	
	
	public DisplayMetrics getDisplayMetrics() {
		if(dm==null){
			dm=new DisplayMetrics();
		}
		// Refreshed on every call into one reused DisplayMetrics, so callers share and see the
		// latest values.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public int getWindowWidth(){
		return getDisplayMetrics().widthPixels;
	}
	
	public int getWindowHeight(){
		return getDisplayMetrics().heightPixels;
	}
	
}
