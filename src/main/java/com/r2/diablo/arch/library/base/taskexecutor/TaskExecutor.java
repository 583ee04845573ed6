/*
 * Static helpers that run work either on the shared pool from ThreadPoolFactory or on the Android
 * main thread through a Handler on the main Looper. The pool reference and the Handler are each
 * created on first use, under synchronization. scheduleTask combines the two: the delay is timed
 * on the main thread and the task itself then runs on the pool.
 */
package com.r2.diablo.arch.library.base.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 任务执行器
 */
public class TaskExecutor {

    private static ExecutorService sThreadPoolExecutor;
    private static Handler sMainHandler;

    private static synchronized void ensureMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureThreadPoolExecutor() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = ThreadPoolFactory.getGlobalThreadPool();
        }
    }

    public static void executeTask(Runnable r) {
        ensureThreadPoolExecutor();
        // The Future is discarded, so an exception thrown by r is kept inside it and never reaches
        // the caller.
        sThreadPoolExecutor.submit(r);
    }

    /** Runs the task on the global pool after the delay, in milliseconds. */
    public static void scheduleTask(long delay, final Runnable r) {
        ensureMainHandler();
        // A wrapper Runnable is posted, so removeTaskOnUiThread(r) cannot cancel a task scheduled
        // here.
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeTask(r);
            }
        }, delay);
    }

    /** A new executor that runs its tasks one at a time, in order. */
    public static Executor newSingleExecutor() {
        return ThreadPoolFactory.newSingleThreadPoolExecutor();
    }

    public static Executor getExecutor() {
        return ThreadPoolFactory.getGlobalThreadPool();
    }

    public static void postIfNotUiThread(Runnable r) {
        // Runs r immediately when already on the main thread, and otherwise queues it there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            runTaskOnUiThread(r);
        }
    }

    public static void removeTaskOnUiThread(Runnable r) {
        ensureMainHandler();
        // Removes only pending posts of this exact Runnable instance; a task that is already
        // running is not stopped.
        sMainHandler.removeCallbacks(r);
    }

    public static void runTaskOnUiThread(Runnable r) {
        ensureMainHandler();
        sMainHandler.post(r);
    }

    public static void scheduleTaskOnUiThread(long delay, Runnable r) {
        ensureMainHandler();
        sMainHandler.postDelayed(r, delay);
    }

    /**
     * 关闭线程池
     */
    public static void shutdown() {
        // Clears the cached reference, so the next submission asks ThreadPoolFactory for its
        // global pool again.
        if (sThreadPoolExecutor != null) {
            sThreadPoolExecutor.shutdown();
            sThreadPoolExecutor = null;
        }
    }

    public static <T> Future<T> submitTask(Callable<T> task) {
        ensureThreadPoolExecutor();
        return sThreadPoolExecutor.submit(task);
    }

    public static <T> FutureTask<T> submitTask(Runnable task) {
        ensureThreadPoolExecutor();
        // AbstractExecutorService.submit wraps the task in a FutureTask, which this cast depends
        // on; the future yields null when the task completes.
        return (FutureTask<T>) sThreadPoolExecutor.submit(task);
    }

}
