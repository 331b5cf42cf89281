package com.rennemex.dianshua.utils;

import com.rennemex.dianshua.constant.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Head images (users' avatars, order vouchers) are stored under the MD5 of their owner's key.
     */
    private static final String HEAD_IMAGE_URL = "https://img.shop.example/avatar/";

    /**
     * MD5 of the UTF-8 bytes as hex, upper case when upper is true.
     */
    public static String MD5(String s, boolean upper) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return upper ? sb.toString().toUpperCase() : sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Address of the head image stored for key (a mobile number or an order id), e.g.
     * ".../avatar/4b51/c91f/4b51c91f....jpg?random=100.0". The random part changes after an upload.
     */
    public static String getMD5Url(String key) {
        String md5 = MD5(key, false);
        return HEAD_IMAGE_URL + md5.substring(0, 4) + "/" + md5.substring(4, 8) + "/" + md5 + ".jpg?random="
                + AppConstants.RANDOM_TIME;
    }
}
