/*
 * Small string helpers. getDomain returns the host that Uri parses from a url, and null for empty
 * input. isBlank treats text of only whitespace as blank.
 */
package com.brivovia.pre.lib.network.util;

import android.net.Uri;
import android.text.TextUtils;

public class StringUtils {

    /**
     * The host of a url, or null when it has none.
     */
    public static String getDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
