/*
 * Posts runnables to a Handler bound to the main looper, so delayed work always runs on the UI
 * thread.
 */
package com.brivovia.pre.utils.Looper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UIHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
