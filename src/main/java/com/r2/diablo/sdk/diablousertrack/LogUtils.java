/*
 * Static wrappers around android.util.Log, one per level from verbose to error. Each passes tag
 * and message through and returns Log's result.
 */
package com.r2.diablo.sdk.diablousertrack;

import android.util.Log;

/**
 * 日志类
 */

public class LogUtils {
    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }


    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

}
