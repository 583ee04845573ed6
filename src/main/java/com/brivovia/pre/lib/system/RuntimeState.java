/*
 * Holds one process-wide flag that turns true once the JVM begins shutting down. The lazily built
 * singleton registers a shutdown hook in its constructor, and that hook calls setShutdown. The
 * hook exists only after instance() has first been called, and callers poll isShutdown to skip new
 * work.
 */
package com.brivovia.pre.lib.system;

import com.brivovia.pre.utils.log.UCLog;

/**
 * 判断 android 进程是否被撤销的
 */
public class RuntimeState {

    private static final String TAG = RuntimeState.class.getSimpleName();

    public static class InstanceHolder {
        private static final RuntimeState INSTANCE = new RuntimeState();

        private InstanceHolder() {}
    }

    public static RuntimeState instance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Volatile, so the value written on the shutdown-hook thread is seen by submitting threads
     * without locking.
     */
    private volatile boolean mShutdown = false;

    /**
     * 判断 Android runtime是否被shutdown了
     *
     * @return 已经被 shutdown
     */
    public boolean isShutdown() {
        return mShutdown;
    }

    /**
     * 设置已shutdown标识
     */
    public void setShutdown() {
        mShutdown = true;
        UCLog.info(TAG, "setShutdown", "Received:AndroidRuntime shutdown");
    }

    private RuntimeState() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                setShutdown();
            }
        }));
    }


}
