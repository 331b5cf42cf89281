package com.sensetime.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text for images and back, one line without wrapping.
 */
public class Base64Utils {

    /**
     * A null array gives "".
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) throws UnsupportedEncodingException {
        return Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
    }
}
