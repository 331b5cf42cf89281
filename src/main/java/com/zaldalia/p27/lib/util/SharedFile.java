/*
 * Reads and writes single strings in the app-private preferences file dc_swiper. A key that was
 * never written reads back as "", which callers cannot tell apart from a stored empty string.
 */
package com.zaldalia.p27.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Firmware upgrade data kept between sessions (keys SN, VERSION, UPGRADE).
 */
public class SharedFile {

    private static final String NAME = "dc_swiper";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putStringData(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
