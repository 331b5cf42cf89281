/*
 * True for null or zero-length text; text made only of whitespace counts as non-empty.
 */
package com.zaldalia.p27.lib.util;

public class Global {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
