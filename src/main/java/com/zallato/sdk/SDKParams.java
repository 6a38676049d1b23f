/*
 * Read-only view over the properties loaded from the assets config, with typed getters for
 * strings, integers and booleans.
 */
package com.zallato.sdk;

import java.util.Properties;

/**
 * The SDK parameters from the assets config. A missing key reads as null, 0 or false.
 */
public class SDKParams {

    private final Properties configs;

    public SDKParams(Properties configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.getProperty(key);
    }

    public int getInt(String key) {
        try {
            // The value is trimmed before parsing, and text that is not an integer, such as "12a",
            // gives 0 just as a missing key does.
            return Integer.parseInt(configs.getProperty(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, gives true.
        return Boolean.parseBoolean(configs.getProperty(key));
    }
}
