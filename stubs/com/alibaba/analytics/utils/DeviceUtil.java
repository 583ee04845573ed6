// Stand-in for UT analytics' device helper (not served by any registry): the analytics UUID of
// this process run.
package com.alibaba.analytics.utils;

import java.util.UUID;

public final class DeviceUtil {
    private static final String UUID_VALUE = UUID.randomUUID().toString();

    private DeviceUtil() {
    }

    public static String getUUID() {
        return UUID_VALUE;
    }
}
