package com.sensetime.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 防伪签名: the MD5 digest of the image bytes as 32 uppercase hex characters, the same digest the
 * app's uploads carry.
 */
public class CryptoUtils {

    private static CryptoUtils instance;

    private CryptoUtils() {
    }

    public static CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    public String EncodeDigest(byte[] data) {
        try {
            MessageDigest alg = MessageDigest.getInstance("MD5");
            byte[] digest = alg.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
