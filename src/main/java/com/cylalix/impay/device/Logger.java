package com.cylalix.impay.device;

import android.util.Log;

/**
 * Writes to the Android log at the level named by its first letter: "v", "d", "i", "w" or "e".
 */
public class Logger {

    public static void log(String level, String tag, String msg) {
        switch (level) {
            case "v":
                Log.v(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            case "e":
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }
}
