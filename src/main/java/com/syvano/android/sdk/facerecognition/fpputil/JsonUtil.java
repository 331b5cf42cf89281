package com.syvano.android.sdk.facerecognition.fpputil;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：JSON 转换
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T Gson2Class(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String Gson2String(Object object) {
        return GSON.toJson(object);
    }

    /**
     * null when the text is not a JSON object.
     */
    public static JSONObject loadJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * -1 when the object is null or has no such number.
     */
    public static int getInt(JSONObject json, String key) {
        return json == null ? -1 : json.optInt(key, -1);
    }
}
