/*
 * Runs request work on one shared cached pool, which adds a thread for each concurrent task, and
 * runs callbacks on four single-thread lanes created on first use.
 */
package com.r2.diablo.arch.component.maso.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MagaSDKThreadPoolExecutorFactory {
    private static final ExecutorService requests = Executors.newCachedThreadPool();
    private static final ExecutorService[] callbacks = new ExecutorService[4];

    public static ExecutorService getDefaultThreadPoolExecutor() {
        return requests;
    }

    public static void submitRequestTask(Runnable task) {
        requests.submit(task);
    }

    /** Callbacks with the same key run in order on one thread. */
    public static synchronized void submitCallbackTask(int key, Runnable task) {
        // Clearing the sign bit keeps negative keys in range: key 6 maps to lane 2, and key -1 to
        // 0x7fffffff % 4, lane 3. Different keys may share a lane.
        int i = (key & 0x7fffffff) % callbacks.length;
        if (callbacks[i] == null) {
            callbacks[i] = Executors.newSingleThreadExecutor();
        }
        callbacks[i].submit(task);
    }
}
