package com.rennemex.debug.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Formats a message with String.format and writes it to the Android log under the tag "Rennemex".
 * A message whose format does not fit its arguments is written unformatted.
 */
public final class Logger {

    private static final String TAG = "Rennemex";

    private Logger() {
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void logf(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
