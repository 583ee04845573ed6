/*
 * Static wrappers over android.util.Log that add one prefix to every tag, so all split messages
 * can be filtered together. For example, the tag "AabFramework" is logged as "Split:AabFramework".
 */
package com.r2.diablo.middleware.core.common;

import android.util.Log;

/**
 * Logging of the split framework, tagged "Split:<tag>".
 */
public final class SplitLog {
    private static final String PREFIX = "Split:";

    /**
     * The private constructor means the class is never instantiated; only its static methods are
     * used.
     */
    private SplitLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        // String.format runs before Log.d is called, so the formatting cost and any format
        // mismatch happen even when debug output is discarded.
        Log.d(PREFIX + tag, String.format(format, args));
    }

    public static void d(String tag, String msg, Throwable e) {
        Log.d(PREFIX + tag, msg, e);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        Log.w(PREFIX + tag, msg, e);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(PREFIX + tag, msg, e);
    }
}
