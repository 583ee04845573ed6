/*
 * The four level methods and s all funnel into log, which builds one text and prints it under the
 * fixed tag with Log.println at the chosen priority, on every call.
 */
package com.r2.diablo.arch.library.base.log;

import android.util.Log;

import com.r2.diablo.arch.library.base.GlobalConfig;

/**
 * The app's log. A message is formatted with its arguments when there are any
 * ({@code L.i("AssertUtil:%s", msg)}); a Throwable is logged with its stack trace.
 */
public class L {
    private static final String TAG = "Diablo";

    /**
     * Reads GlobalConfig.DEBUG, false until the launcher sets it.
     */
    public static boolean isDebug() {
        return GlobalConfig.DEBUG;
    }

    public static void d(Object msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public static void i(Object msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public static void w(Object msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public static void e(Object msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    /** A plain message, printed whole however long it is. */
    public static void s(String msg) {
        log(Log.DEBUG, msg);
    }

    private static void log(int priority, Object msg, Object... args) {
        String text;
        // A Throwable message ignores args and prints its stack trace.
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
            // No args means no formatting, so a plain message containing '%' prints as written.
            if (args != null && args.length > 0) {
                try {
                    // A mismatch such as L.d("%d", "x") throws an IllegalFormatException, caught
                    // below, leaving the raw text.
                    text = String.format(text, args);
                } catch (RuntimeException e) {
                    // not a format: keep the message as given
                }
            }
        }
        Log.println(priority, TAG, text);
    }
}
