// Stand-in for the UT analytics SDK's com.alibaba.analytics.utils.StringUtils (outside SDK, not served).
package com.alibaba.analytics.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
