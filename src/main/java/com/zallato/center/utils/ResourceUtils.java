/*
 * Every lookup goes through getIdentifier with the host's package name and the resource type, so
 * the names must exist in the app that bundles this code. getIdentifier returns 0 for an unknown
 * name, and the id getters pass that 0 on unchanged.
 */
package com.zallato.center.utils;

import android.content.Context;

/**
 * Finds the account centre's resources by name, in the host app's package.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static String getStringById(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }
}
