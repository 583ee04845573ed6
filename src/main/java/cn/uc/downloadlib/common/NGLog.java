/*
 * Per-tag logger whose debug switch is one static flag, so setDebug turns debug lines on or off
 * for every instance at once; errors are always logged.
 */
package cn.uc.downloadlib.common;

import android.util.Log;

/** Log of the download library, one tag per class. */
public class NGLog {
    private static volatile boolean sDebug = false;
    private final String mTag;

    private NGLog(String tag) {
        mTag = tag;
    }

    public static NGLog createNGLog(String tag) {
        return new NGLog(tag);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public boolean isDebug() {
        return sDebug;
    }

    public void d(String msg) {
        if (sDebug) {
            Log.d(mTag, msg);
        }
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }

    public void e(Throwable throwable) {
        // The text of the throwable becomes the message, and its stack trace is appended.
        Log.e(mTag, String.valueOf(throwable), throwable);
    }
}
