/*
 * Thin static wrappers that read, write, remove and test keys in the application's default
 * SharedPreferences. Each call looks the store up again from the Context it is given.
 */
package com.kwai.chat.components.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getDefaultString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setDefaultString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so the
        // value is readable immediately but a failed write is never reported here.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setDefaultBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with a different type throws ClassCastException rather than returning
     * the default; the default is used only when the key is absent.
     */
    public static int getDefaultInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setDefaultInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getDefaultLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setDefaultLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void removeDefaultPreference(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static boolean hasDefaultKey(Context context, String key) {
        return prefs(context).contains(key);
    }
}
