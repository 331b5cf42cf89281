/* Stand-in for the Newland reader SDK's ISOUtils (not served): hex text to bytes. */
package com.newland.mtype.util;

public class ISOUtils {

    /** Two hex digits per byte; an odd trailing digit is dropped. */
    public static byte[] hex2byte(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return out;
    }
}
