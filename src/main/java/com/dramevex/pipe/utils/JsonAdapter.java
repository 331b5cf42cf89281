package com.dramevex.pipe.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns response JSON into beans with Gson.
 */
public class JsonAdapter {
    private static final Gson gson = new Gson();

    public static <T> T getBaseBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * type is the list's full type, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType().
     */
    public static <T> T getListBean(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
