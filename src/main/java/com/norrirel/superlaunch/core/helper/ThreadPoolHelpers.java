/*
 * Sizes thread pools from the processor count and how much of their time tasks spend waiting.
 */
package com.norrirel.superlaunch.core.helper;

public final class ThreadPoolHelpers {

    private ThreadPoolHelpers() {
    }

    /**
     * Threads for a pool whose tasks wait for the given share of their time (0 for pure CPU work):
     * cores / (1 - blockingCoefficient), at least 1.
     */
    public static int poolSize(double blockingCoefficient) {
        // A coefficient of 1 would divide by zero, and a negative one would shrink the pool below
        // the core count.
        if (blockingCoefficient < 0 || blockingCoefficient >= 1) {
            throw new IllegalArgumentException("blocking coefficient must be in [0, 1): " + blockingCoefficient);
        }
        int cores = Runtime.getRuntime().availableProcessors();
        // For example, 8 cores at 0.75 give 8 / 0.25 = 32 threads. The cast truncates, and the max
        // keeps the result at least 1.
        return Math.max(1, (int) (cores / (1 - blockingCoefficient)));
    }
}
