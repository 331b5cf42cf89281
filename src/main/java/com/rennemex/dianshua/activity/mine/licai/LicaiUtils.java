package com.rennemex.dianshua.activity.mine.licai;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing helper of the licai / front requests.
 */
public class LicaiUtils {

    /**
     * Sign of a request payload: the upper-case hex MD5 of its UTF-8 bytes. A null payload signs
     * as the empty string.
     */
    public static String frontSign(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((content == null ? "" : content).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
