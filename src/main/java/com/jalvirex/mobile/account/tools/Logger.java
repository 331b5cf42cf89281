/*
 * Thin wrappers over android.util.Log: error and debug lines under the fixed tag "OpenAccount", or
 * errors under a caller's tag.
 */
package com.jalvirex.mobile.account.tools;

import android.util.Log;

public class Logger {

    private static final String TAG = "OpenAccount";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logErrorWithTag(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
