/*
 * String checks that accept null. isNullOrEmpty also counts the text "null", in any case and with
 * whitespace trimmed. ensureNotNull turns null into an empty string.
 */
package com.brivovia.pre.utils.text;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    public static String ensureNotNull(String str) {
        return str == null ? "" : str;
    }
}
