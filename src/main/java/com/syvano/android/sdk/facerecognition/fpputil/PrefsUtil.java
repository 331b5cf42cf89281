/*
 * Reads and writes one private preference file through the context from UIUtils.getContext(), and
 * every call fetches the file again.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：SharedPreferences 存取
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "facerecognition_prefs";

    private static SharedPreferences getPrefs() {
        return UIUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background while the in-memory value changes at once, so a
        // get that follows sees the new value.
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is not stored.
     */
    public static String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Same store as getString.
     */
    public static String getPref(String key) {
        // Reads the same key as getString, so values written with putString come back here.
        return getString(key);
    }
}
