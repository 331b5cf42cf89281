package com.rennemex.dianshua.utils;

import com.google.gson.Gson;

/**
 * Parses the JSON carried in the gateway's "data" element into beans.
 */
public class JsonUtil {

    private static final JsonUtil instance = new JsonUtil();

    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return instance;
    }

    public <T> T get(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
