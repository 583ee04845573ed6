/*
 * Lazily builds one process-wide ThreadPoolExecutor and hands the same instance to every caller of
 * getGlobalThreadPool. The pool is sized from the CPU count and fed by a single static work queue
 * with no capacity limit, so tasks wait there once the core threads are busy. The nested
 * ThreadFactory gives every pool thread a numbered name and forces it to be a non-daemon thread at
 * normal priority.
 */
package com.r2.diablo.arch.component.oss.client.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池
 */
public class ThreadPoolFactory {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the core size is 5 and the maximum size is 2 * 4 + 1 = 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Read as seconds by newThreadPoolExecutor: idle threads above the core size end after 1
     * second.
     */
    private static final int KEEP_ALIVE = 1;

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
        new LinkedBlockingQueue<>();

    private static ExecutorService sThreadPoolExecutor;

    /**
     * Synchronized, so two threads making the first call at the same moment still create only one
     * pool.
     */
    public synchronized static ExecutorService getGlobalThreadPool() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = newThreadPoolExecutor();
        }
        return sThreadPoolExecutor;
    }

    private static ExecutorService newThreadPoolExecutor() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS,
            sPoolWorkQueue, new ThreadFactory(),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private static final AtomicInteger totalThreadNumber = new AtomicInteger(1);

        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        public ThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
            // poolNumber is static, so each factory instance gets the next pool id: 1, 2 and so
            // on.
            namePrefix = "pool-id-" +
                poolNumber.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A name looks like "pool-id-1-thread-id-3-total-thread-num-7". threadNumber counts
            // per factory and totalThreadNumber counts across all factories. A stack size of 0
            // leaves the stack size to the VM.
            Thread t = new Thread(group, r,
                namePrefix + "-thread-id-" + threadNumber.getAndIncrement() + "-total-thread-num-" + totalThreadNumber.getAndIncrement(),
                0);
            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
