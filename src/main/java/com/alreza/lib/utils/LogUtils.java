package com.alreza.lib.utils;

import android.util.Log;

/**
 * App log under one tag.
 */
public class LogUtils {
    public static String TAG = "AndLib";
    public static boolean DEBUG = true;

    public static void e(Object msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String format, Object... args) {
        if (DEBUG) {
            Log.e(TAG, String.format(format, args));
        }
    }

    public static void i(Object msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
