/*
 * Holds one process-wide single-thread scheduler, created lazily. Every task of every registered
 * alias runs on it one after another, so a slow task delays all the others.
 */
package com.r2.diablo.arch.component.aclog;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Drives each registered log alias on its intervals (see {@link AbstractStat}). */
public final class StatService {
    private static ScheduledExecutorService sScheduler;

    private StatService() {
    }

    /**
     * Creates the scheduler on the first call only; later calls do nothing.
     */
    public static synchronized void startStat(Context context) {
        if (sScheduler == null) {
            sScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "aclog-stat");
                // A daemon thread, so the scheduler never keeps the process's JVM alive on its
                // own.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static synchronized void registerStat(final AbstractStat stat) {
        startStat(null);
        // Each call adds three more tasks, so registering the same alias twice runs its tasks
        // twice as often.
        schedule(stat.logFlushInterval(), stat::flush);
        schedule(stat.highPrioritySendInterval(), () -> stat.send(2));
        schedule(stat.lowPrioritySendInterval(), () -> stat.send(1));
    }

    private static void schedule(int intervalMillis, Runnable task) {
        // A non-positive interval is skipped because scheduleWithFixedDelay rejects a delay of
        // zero or less.
        if (intervalMillis > 0) {
            sScheduler.scheduleWithFixedDelay(() -> {
                try {
                    task.run();
                } catch (Throwable e) {
                    // Caught because an exception escaping a periodic task would suppress every
                    // later run of that task.
                    AcLogItemBase.L.e(e);
                }
            }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }
}
