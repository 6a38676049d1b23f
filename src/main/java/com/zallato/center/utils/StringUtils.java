/*
 * Null-tolerant helpers for form and server text.
 */
package com.zallato.center.utils;

public class StringUtils {

    /**
     * True for null, "" and blank text.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The number, or 0 when the text is not a whole number.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
