package com.cylalix.impay.device;

import java.security.SecureRandom;

/**
 * Hex, ASCII and check-value helpers for the reader's commands.
 */
public class GPMethods {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Lower-case hex, two digits per byte. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    /** Hex text of either case to bytes; a trailing odd digit is dropped. */
    public static byte[] str2bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /** Hex of the ASCII bytes, e.g. "V3" gives "5633". */
    public static String asciiToHex(String ascii) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ascii.length(); i++) {
            sb.append(String.format("%02X", ascii.charAt(i) & 0xFF));
        }
        return sb.toString();
    }

    /** Hex of the given number of random bytes. */
    public static String getRandomStr(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return bytesToHexString(bytes).toUpperCase();
    }

    /**
     * LRC (XOR of all bytes) of the hex data, written as its two ASCII hex digits and returned as
     * hex of those two bytes: an LRC of 0x5A gives "3541".
     */
    public static String getLrc(String hexData) {
        int lrc = 0;
        for (byte b : str2bytes(hexData)) {
            lrc ^= b & 0xFF;
        }
        return asciiToHex(String.format("%02X", lrc));
    }
}
