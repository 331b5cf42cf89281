/*
 * Converts between bytes and two-character hex text, high nibble first.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

/**
 * 功能：字节数组与十六进制字符串互转（小写）
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops the sign bits, so byte -1 (0xFF) gives index 15 twice
            // and the text "ff".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Text of odd length or with a non-hex character throws IllegalArgumentException.
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper and lower case, so "AB" and "ab" both give 171, stored
            // as byte -85.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // The cast keeps the low eight bits, so values above 127 become negative bytes.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
