/*
 * Singleton that reads the plugin class name for a type from the SDK params held by ZallaToFuseSDK
 * and instantiates it by reflection. ZallaToFuseSDK.init must have loaded the params first; before
 * that, every type reads as unsupported.
 */
package com.zallato.sdk;

import android.app.Activity;

/**
 * Builds the channel plugins named in the SDK config: the key PLUGIN_&lt;type&gt; gives the class
 * (types: 1 user, 2 pay, 5 analytics, 6 download).
 */
public class PluginFactory {

    private static PluginFactory instance = new PluginFactory();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        return instance;
    }

    public boolean isSupportPlugin(int type) {
        return ZallaToFuseSDK.getInstance().getSDKParams().contains("PLUGIN_" + type);
    }

    /**
     * Built by reflection, with the Activity constructor where the class has one. Null when the
     * config names no plugin of this type or the class cannot be built.
     */
    public Object initPlugin(int type) {
        if (!isSupportPlugin(type)) {
            SSFuseLogger.getInstance().d("no plugin of type " + type);
            return null;
        }
        String name = ZallaToFuseSDK.getInstance().getSDKParams().getString("PLUGIN_" + type);
        try {
            // trim drops trailing spaces that a properties line can leave after the class name.
            Class<?> clazz = Class.forName(name.trim());
            try {
                return clazz.getConstructor(Activity.class).newInstance(ZallaToFuseSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                // This fallback to the no-argument constructor applies when no public constructor
                // takes exactly an Activity. Any other failure, such as a missing class, ends in
                // the catch below and yields null.
                return clazz.getConstructor().newInstance();
            }
        } catch (Exception e) {
            SSFuseLogger.getInstance().e("plugin " + name + " init failed: " + e);
            return null;
        }
    }
}
