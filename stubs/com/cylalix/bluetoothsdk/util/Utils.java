/* Stand-in for the TianYu reader SDK's Utils (not served): hex of the first len bytes. */
package com.cylalix.bluetoothsdk.util;

public class Utils {

    /** Lower-case hex of the first len bytes. */
    public static String bytesToHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(bytes[i] & 0x0F, 16));
        }
        return sb.toString();
    }
}
