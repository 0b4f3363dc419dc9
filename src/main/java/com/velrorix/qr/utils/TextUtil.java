/*
 * Gives a static null-or-empty test; a string of only spaces counts as not empty.
 */
package com.velrorix.qr.utils;

public class TextUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
