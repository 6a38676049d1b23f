/*
 * Wraps the private preferences file zallato_sp with string save, read, remove and clear; one
 * static SharedPreferences and one editor are shared by every caller.
 */
package com.zallato.center.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zallato.center.ZallaToSDK;

public class ZallaToSharedPreferences {
	protected static final String SHAREDKEY_PREFERENCES = "zallato_sp";

	private static ZallaToSharedPreferences instance = null;
	private static SharedPreferences.Editor _editor;

	private static SharedPreferences _mShPreferences;

	/**
	 * The first call needs ZallaToSDK.getContext() to be non-null, because initial runs only once.
	 */
	public static ZallaToSharedPreferences getInstance() {
		if (instance == null) {
			instance = new ZallaToSharedPreferences();
			initial();
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public static void initial() {
		// Calling initial again rebinds both static fields from the current ZallaToSDK context.
		_mShPreferences = ZallaToSDK.getContext().getSharedPreferences(SHAREDKEY_PREFERENCES, Context.MODE_PRIVATE);
		_editor = _mShPreferences.edit();
		_editor.apply();
	}

	public void save(String key, String value) {
		_editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		_editor.commit();
	}

	public String get(String key, String def) {
		// Returns def when the key is absent.
		return _mShPreferences.getString(key, def);
	}

	public void remove(String key) {
		_editor.remove(key);
		_editor.commit();
	}

	public void clear() {
		_editor.clear();
		_editor.commit();
	}

}
