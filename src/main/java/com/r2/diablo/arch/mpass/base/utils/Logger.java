/*
 * Thin pass-through to android.util.Log; String.valueOf makes a null message log as the word null
 * instead of being handed to Log as null.
 */
package com.r2.diablo.arch.mpass.base.utils;

import android.util.Log;

/**
 * Tagged log of the mpass pages.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
