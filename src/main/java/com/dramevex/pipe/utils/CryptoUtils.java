/*
 * Formats the current date and time for transaction fields, and computes an MD5 hex digest, from a
 * single shared instance.
 */
package com.dramevex.pipe.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Transaction date/time of a request and the MD5 digest (upper-case hex) used for signs.
 */
public class CryptoUtils {
    private static CryptoUtils instance;

    private CryptoUtils() {
    }

    public synchronized static CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    /**
     * yyyyMMdd of now
     */
    public String getTransDate() {
        // A fresh formatter is made on each call, in the default time zone, so no formatter is
        // shared across threads.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * HHmmss of now
     */
    public String getTransTime() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    public String EncodeDigest(byte[] source) {
        try {
            MessageDigest alg = MessageDigest.getInstance("MD5");
            alg.update(source);
            byte[] digest = alg.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, and one-digit results get a leading zero;
                // byte 0x0A, for example, becomes "0A". So the 16 digest bytes always yield 32
                // characters.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) {
                    sb.append('0');
                }
                sb.append(h);
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Null when MD5 is not available.
            return null;
        }
    }
}
