/*
 * Static helpers for non-negative sequence numbers, whole-second timestamps and a main-thread
 * check.
 */
package com.brivovia.pre.lib.network.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工具类
 *
 */
public class SDKUtils {
    private final static String TAG = "SDKUtils";
    private static AtomicInteger counter = new AtomicInteger();
    /**
     * Clearing the sign bit keeps numbers non-negative: after the counter wraps, Integer.MIN_VALUE
     * & mask gives 0.
     */
    private static final int mask = 0x7fffffff;

    public static int createIntSeqNo() {
        return counter.incrementAndGet() & mask;
    }

    public static long getTimeOffset() {
        return 0L;
    }

    public static long getCorrectionTime() {
        return getTimeOffset() + (System.currentTimeMillis() / 1000);
    }

    /**
     * Truncates to whole seconds first, e.g. 1234567 ms becomes 1234000 ms; the offset is zero.
     */
    public static long getCorrectionTimeMillis() {
        return getCorrectionTime() * 1000;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

}
