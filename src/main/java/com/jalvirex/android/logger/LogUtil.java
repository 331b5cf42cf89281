/*
 * Writes debug lines to the Android log under one tag.
 */
package com.jalvirex.android.logger;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "OpenAccount";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
