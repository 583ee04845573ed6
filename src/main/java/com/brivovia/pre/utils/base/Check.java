/*
 * Runtime assertions. The d variants only log a warning through UCLog, when a condition fails or a
 * throwable is given, and execution continues. r throws IllegalStateException, which stops the
 * caller.
 */
package com.brivovia.pre.utils.base;

import com.brivovia.pre.lib.log.UCLog;

/**
 * Assertions: d() only logs a failed check (debug aid), r() fails hard.
 */
public class Check {
    private static final String TAG = "Check";

    public static void d(boolean condition) {
        d(condition, null);
    }

    public static void d(boolean condition, String msg) {
        if (!condition) {
            UCLog.warn(TAG, "d", "check failed: " + msg);
        }
    }

    public static void d(Throwable t) {
        UCLog.warn(TAG, "d", "check failed: " + t);
    }

    public static void r(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }
}
