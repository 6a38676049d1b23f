/*
 * A thin wrapper over its own private preferences file, separate from the one Utils uses. get
 * returns a new wrapper on every call, and a wrapper keeps nothing but the preferences handle.
 */
package com.zallato.center.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached server answers (the float menu configuration), kept across launches.
 */
public class AppCacheUtils {

    private final SharedPreferences preferences;

    private AppCacheUtils(Context context) {
        preferences = context.getSharedPreferences("zallato_app_cache", Context.MODE_PRIVATE);
    }

    public static AppCacheUtils get(Context context) {
        return new AppCacheUtils(context);
    }

    public void put(String key, String value) {
        // commit writes to disk before returning; its result is ignored.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Null when nothing is cached under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
