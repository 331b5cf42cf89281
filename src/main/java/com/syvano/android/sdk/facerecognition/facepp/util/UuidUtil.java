/*
 * Gives the device a lasting random id: the first call stores a random UUID string in a private
 * preference file, and every later call reads that stored value back.
 */
package com.syvano.android.sdk.facerecognition.facepp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次使用时生成并保存，之后一直不变
 */
public class UuidUtil {

    private static final String PREFS_NAME = "facepp_uuid";
    private static final String KEY_UUID = "uuid";

    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        // Null only before anything was stored; apply() updates the in-memory value at once, so
        // later calls return this same id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
