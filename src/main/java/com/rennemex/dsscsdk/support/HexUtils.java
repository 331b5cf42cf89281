/*
 * Converts between byte arrays and hexadecimal text. toHex writes two lower-case digits per byte.
 * fromHex parses strictly through hexValue and returns null for bad input. fromHexLenient trims
 * and lower-cases its input and never returns null.
 */
package com.rennemex.dsscsdk.support;

public class HexUtils {

    /**
     * Returns the digit value 0 to 15 for 0-9, a-f or A-F, and -1 for any other char; fromHex
     * treats -1 as its reject signal.
     */
    public static byte hexValue(char hi) {
        if (hi >= '0' && hi<='9') { //[0-9]
            return (byte)(hi - '0');
        }
        if (hi >= 'a' && hi <='f') { //[a-f]
            return (byte)(hi - 'a' + 10);
        }
        if (hi >= 'A' && hi <= 'F') { //[A-F]
            return (byte)(hi - 'A' + 10);
        }
        return -1;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return "";
        } else {
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                // Pads single-digit values so that each byte takes two chars: {0x0A, (byte)0xFF}
                // gives "0aff". Null input gives an empty string.
                if (hex.length() < 2){
                    sb.append(0);
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        int length = hex.length();
        // Odd length, null or any non-hex char returns null, and an empty string gives an empty
        // array. Both cases are accepted: "1F" and "1f" both give {0x1F}.
        if (length % 2 != 0) return null;
        byte[] bytes = new byte[length /2 ];
        for (int i = 0; i < length / 2; i++) {
            char hi = hex.charAt(2 * i);
            char lo = hex.charAt(2 * i + 1);
            byte h = hexValue(hi);
            byte l = hexValue(lo);
            if (h < 0 || l < 0) {
                return null;
            }
            bytes[i] = (byte)((h << 4) + l);
        }
        return bytes;
    }

    public static byte[] fromHexLenient(String hex){
        byte[] bytes;
        String str;
        if (hex == null || hex.trim().length() == 0){
            bytes = new byte[0];
            return bytes;
        } else {
            str = hex.trim();
        }

        str = str.toLowerCase();

        if (str.matches("[^0-9a-f\\s]")){
            bytes = new byte[0];
            return bytes;
        }

        // Chars are paired from the start, so with an odd length the last char is dropped: "abc"
        // gives {(byte)0xAB}. Null or blank input gives an empty array.
        bytes = new byte[str.length()/2];
        for (int i = 0; i < bytes.length; i++){
            char c1 = str.charAt(i*2);
            char c2 = str.charAt(i*2+1);
            // characters outside [0-9a-f] keep their raw code
            int i1 = c1, i2 = c2;
            if ((int) c1 >= 48 && (int) c1 <= 57){
                i1 = (int) c1 - 48;
            } else if ((int) c1 >= 97 && (int) c1 <= 102){
                i1 = (int) c1 - 97 + 10;
            }
            if ((int) c2 >= 48 && (int) c2 <= 57){
                i2 = (int) c2 - 48;
            } else if ((int) c2 >= 97 && (int) c2 <= 102){
                i2 = (int) c2 - 97 + 10;
            }
            byte b = (byte) ( i2 | i1 << 4);
            bytes[i] = b;
        }
        return bytes;
    }
}
