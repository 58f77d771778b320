/*
 * Loads debug settings from a properties file and caches them in one shared static Properties. It
 * reads the class-loader resource under META-INF first and the app assets only when that yields
 * nothing. Both public getters return safe defaults (false, or the built-in tag) when loading
 * fails or finds no entries.
 */
package com.evsavio.firstsdk.utils.debug;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class DebugConfigs {
    private static final String TAG = "AD-SDK";
    private static final String CONFIG_FILE_NAME = "configs.properties";
    private static final String PROPERTY_DEBUG = "debug";
    private static final String PROPERTY_TAG = "tag";
    /**
     * Once this object is non-empty it is reused for every later call; while it stays empty, each
     * call tries loading again.
     */
    private static Properties properties = new Properties();

    public static boolean isDebugEnable(Context context) {
        try {
            properties = getProperties(context);
            if (properties.isEmpty()) {
                return false;
            }
            // Only the exact lowercase value "true" turns debugging on.
            return Boolean.TRUE.toString().equals(properties.getProperty(PROPERTY_DEBUG));
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getTag(Context context) {
        try {
            properties = getProperties(context);
            if (properties.isEmpty()) {
                return TAG;
            }
            if (properties.containsKey(PROPERTY_TAG)) {
                // A present key wins even when its value is empty.
                return properties.getProperty(PROPERTY_TAG);
            }
        } catch (Exception ex) {
        }
        return TAG;
    }

    private static Properties getProperties(Context context) throws Exception {
        if (!properties.isEmpty()) {
            return properties;
        }
        try (InputStream resourceStream = context.getClassLoader().getResourceAsStream("META-INF/" + CONFIG_FILE_NAME)) {
            // Missing bundled resource falls through to the assets copy
            if (resourceStream != null) {
                properties.load(resourceStream);
            }
        }
        if (!properties.isEmpty()) {
            return properties;
        }
        // Throws if the asset is missing, and both callers catch this and return their defaults.
        try (InputStream inputStream = context.getAssets().open(CONFIG_FILE_NAME)) {
            properties.load(inputStream);
        }
        return properties;
    }
}
