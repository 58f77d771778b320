/*
 * Keeps the SDK's strings, flags, numbers and string sets in one private shared-preferences file,
 * with typed save and get overloads and a remove. Each write is applied right away, and each read
 * falls back to the caller's default when the key is absent.
 */
package com.evsavio.firstsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's values kept in the app's shared preferences.
 */
public class Preference {
    /**
     * One file name for every key, so all SDK values share a single preferences file whatever
     * Context is passed.
     */
    private static final String PREF_NAME = "com.evsavio.firstsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a get
     * right after sees the value, but no success result comes back.
     */
    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    /**
     * Gives a HashSet copy, which callers may change and cast.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValue) {
        // The null default tells an absent key apart: then defValue itself is returned, not
        // copied; a stored set is copied into a new HashSet.
        Set<String> value = prefs(context).getStringSet(key, null);
        return value == null ? defValue : new HashSet<String>(value);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
