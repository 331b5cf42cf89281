package com.alreza.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's key/value settings, in one private preferences file. Objects are kept as JSON.
 */
public class SharedPreferencesHelper {
    private static final String SP_NAME = "and_lib_preferences";
    private static SharedPreferencesHelper instance;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private SharedPreferencesHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public int getInteger(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInteger(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public void putObject(String key, Object value) {
        sp.edit().putString(key, gson.toJson(value)).commit();
    }

    /**
     * null when nothing is stored under key
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, clazz);
    }

    public void removeByKey(String key) {
        sp.edit().remove(key).commit();
    }
}
