/*
 * Singleton helpers for preparing an image for upload: getContent compresses a bitmap to JPEG
 * bytes, bytesToHexString passes bytes to Base64Utils.encode, and EncodeDigest returns the MD5 of
 * bytes as 32 uppercase hex characters.
 */
package com.rennemex.dianshua.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UploadUtils {

    private static UploadUtils instance = null;
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();

    private UploadUtils() {

    }

    public static UploadUtils getInstance() {
        if (instance == null) {
            instance = new UploadUtils();
        }

        return instance;
    }

    public String bytesToHexString(byte[] src) {
        return Base64Utils.encode(src);
    }

    public byte[] getContent(Bitmap bitmap) {
        if (bitmap != null) {
            // A new stream on each call keeps bytes from earlier images out of the result; 85 is
            // the JPEG quality on a 0 to 100 scale.
            baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            return baos.toByteArray();
        }
        return null;
    }

    public String EncodeDigest(byte[] digest) {
        MessageDigest alg;
        try {
            alg = MessageDigest.getInstance("MD5");
            alg.reset();
            alg.update(digest);
            byte[] bytes = alg.digest();
            return toHexString(bytes, "").toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String toHexString(byte[] b, String byteToString) {
        String s = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending: -1 becomes 'ff', and 10
            // becomes 'a', which is padded to '0a' below.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                s += "0";
            }
            s += hex;
            s += byteToString;
        }
        return s;
    }
}
