/*
 * Builds the pools and scheduled executors that stage tasks run on. Each pool gets its own thread
 * factory, which names threads "<name>-1", "<name>-2" and so on, clamps their priority and marks
 * them daemon. Idle pool threads, core ones included, time out after the keep-alive.
 */
package com.norrirel.superlaunch.executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread pools for the stages, with named threads of a given priority. */
public final class DAGExecutors {

    /**
     * Applies to core threads too, because of allowCoreThreadTimeOut, so an idle pool shrinks to
     * no threads.
     */
    private static final long KEEP_ALIVE_SECONDS = 30;

    private DAGExecutors() {
    }

    public static ExecutorService create(String name, int corePoolSize, int maxPoolSize, int priority) {
        return create(name, corePoolSize, maxPoolSize, priority, null);
    }

    /** A null handler keeps the pool's default (abort); a stage then runs the task itself. */
    public static ExecutorService create(String name, int corePoolSize, int maxPoolSize, int priority,
                                         RejectedExecutionHandler handler) {
        // With an unbounded queue, tasks wait once corePoolSize threads exist, so the pool never
        // grows past corePoolSize and rejects tasks only after shutdown. ThreadPoolExecutor throws
        // IllegalArgumentException if maxPoolSize is below corePoolSize or not positive.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory(name, priority));
        if (handler != null) {
            executor.setRejectedExecutionHandler(handler);
        }
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ScheduledExecutorService createSingleScheduled(String name) {
        return Executors.newSingleThreadScheduledExecutor(threadFactory(name, Thread.NORM_PRIORITY));
    }

    private static ThreadFactory threadFactory(final String name, final int priority) {
        // One counter per factory, so each pool numbers its threads from 1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Keeps the priority within 1 to 10, so 15 becomes 10 instead of making
                // setPriority throw.
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                // Daemon threads do not keep the process's JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
