/*
 * Static arithmetic on millisecond times.
 */
package com.norrirel.superlaunch.core.helper;

public final class TimeHelpers {

    private TimeHelpers() {
    }

    /** Milliseconds from start to end; 0 when end is before start. */
    public static long between(long start, long end) {
        // For start 100 and end 90 the result is 0, not -10.
        return Math.max(0L, end - start);
    }
}
