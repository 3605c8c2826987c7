/*
 * A string predicate that treats null, empty and whitespace-only text alike.
 */
package com.base.util;

public final class StringUtil {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
