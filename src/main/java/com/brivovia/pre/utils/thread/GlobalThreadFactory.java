/*
 * Creates named threads for the pools in this package and reports how long each thread ran. A
 * constructor fixes the pool name, the type and the daemon flag. newThread wraps the given
 * Runnable and builds an SdkThread that records its pool name and type. When the wrapped Runnable
 * returns, the static stat callback receives the pool name, thread index, type name, start time
 * and end time. Each thread's uncaught handler is the factory's own handler or, if that is null,
 * the static global one. Both static setters affect only threads created after they are called.
 */
package com.brivovia.pre.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalThreadFactory implements ThreadFactory {

    private final ThreadGroup mGroup;
    private final boolean mDaemon;
    private final Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    /**
     * Shared by every factory in the process, so each new factory gets the next suffix: the first
     * gets "-1", the next "-2".
     */
    private static final AtomicInteger sPoolNumber = new AtomicInteger(1);
    private final String mPoolName;
    private final String mNamePrefix;
    /**
     * One counter per factory instance, so each pool numbers its threads from 1.
     */
    private final AtomicInteger sThreadNumber = new AtomicInteger(1);
    private final ThreadType mThreadType;
    private static Thread.UncaughtExceptionHandler sGlobalUncaughtExceptionHandler;
    private static ThreadStatCallback mGlobalStatCallback;

    public GlobalThreadFactory(String poolName, ThreadType threadType) {
        this(poolName, false, threadType, null);
    }

    public GlobalThreadFactory(String poolName, ThreadType threadType, Thread.UncaughtExceptionHandler threadExceptionHandler) {
        this(poolName, false, threadType, threadExceptionHandler);
    }

    public GlobalThreadFactory(String poolName, boolean isDaemon, ThreadType threadType, Thread.UncaughtExceptionHandler threadExceptionHandler) {
        mUncaughtExceptionHandler = threadExceptionHandler;
        mDaemon = isDaemon;
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's thread group when a manager is installed, and
        // otherwise the group of the thread that creates the factory.
        mGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // Example: poolName "db" with type Io, built as the third factory, gives pool "db-3" and
        // threads named "db-3-thread-io-1", "db-3-thread-io-2" and so on.
        mPoolName = poolName + "-" + sPoolNumber.getAndIncrement();
        mNamePrefix = mPoolName + "-thread-" + threadType.getName() + "-";
        mThreadType = threadType;
    }

    @Override
    public Thread newThread(final Runnable realOne) {
        final int threadIndex = sThreadNumber.getAndIncrement();
        final String threadName = mNamePrefix + threadIndex;
        Runnable wrapOne = new Runnable() {

            @Override
            public void run() {
                // Timing covers the whole Runnable handed to the thread; for a ThreadPoolExecutor
                // worker, that is every task the thread runs until it exits.
                long start = System.currentTimeMillis();
                realOne.run();
                long end = System.currentTimeMillis();
                // Reached only when realOne returns normally; if it throws, the callback is
                // skipped and the exception goes to the thread's uncaught handler.
                if (mGlobalStatCallback != null) {
                    mGlobalStatCallback.onThreadRunOver(mPoolName, threadIndex, mThreadType.getName(), start, end);
                }
            }
        };
        Thread t = new SdkThread(mGroup, wrapOne, threadName, mPoolName, mThreadType);
        t.setDaemon(mDaemon);
        // The factory's own handler takes precedence over the global one; with neither set, the
        // thread keeps the default handling of its group.
        if (mUncaughtExceptionHandler != null) {
            t.setUncaughtExceptionHandler(mUncaughtExceptionHandler);
        } else if (sGlobalUncaughtExceptionHandler != null) {
            t.setUncaughtExceptionHandler(sGlobalUncaughtExceptionHandler);
        }
        return t;
    }

    public static void setGlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        sGlobalUncaughtExceptionHandler = exceptionHandler;
    }

    public static void setGlobalStatCallback(ThreadStatCallback callback) {
        mGlobalStatCallback = callback;
    }

    /**
     * Carries the pool name (from) and the type of the factory that created it, so both can be
     * read back from the Thread object.
     */
    public static class SdkThread extends Thread {
        public final String from;
        public final ThreadType type;

        public SdkThread(ThreadGroup group, Runnable runnable, String threadName, String from, ThreadType type) {
            super(group, runnable, threadName);
            this.from = from;
            this.type = type;
        }

        public String getFrom() {
            return from;
        }

        public ThreadType getType() {
            return type;
        }
    }

    public interface ThreadStatCallback {
        void onThreadRunOver(String poolName, int threadIndex, String threadTypeName, long runBeginTime, long runEndTime);
    }

    /**
     * Any implementation can be passed in; the four shared instances pair each TYPE_ value with
     * the name used in thread names, so Computer, for example, contributes "compute".
     */
    public interface ThreadType {
        int TYPE_IO = 1;
        int TYPE_NET = 2;
        int TYPE_COMPUTER = 3;
        int TYPE_OTHER = 4;

        ThreadType Io = new ThreadType() {

            @Override
            public int getValue() {
                return TYPE_IO;
            }

            @Override
            public String getName() {
                return "io";
            }
        };

        ThreadType Net = new ThreadType() {

            @Override
            public int getValue() {
                return TYPE_NET;
            }

            @Override
            public String getName() {
                return "net";
            }
        };

        ThreadType Computer = new ThreadType() {

            @Override
            public int getValue() {
                return TYPE_COMPUTER;
            }

            @Override
            public String getName() {
                return "compute";
            }
        };

        ThreadType Other = new ThreadType() {

            @Override
            public int getValue() {
                return TYPE_OTHER;
            }

            @Override
            public String getName() {
                return "other";
            }
        };

        /**
         * 对应类型的id
         */
        int getValue();

        /**
         * 对应类型的描述
         */
        String getName();
    }


}
