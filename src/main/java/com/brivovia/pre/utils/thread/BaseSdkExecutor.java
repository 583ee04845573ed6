/*
 * Wraps an ExecutorService built by a subclass and forwards every ExecutorService call to it. Each
 * constructor chain ends in the eight-argument constructor, which supplies default values where
 * the shorter constructors leave them out: an unbounded LinkedBlockingQueue, non-daemon threads
 * and a 60-second keep-alive. That constructor then calls createExecutor once and stores the
 * result. execute and submit forward only while available() is true, and otherwise drop the task
 * silently. If the delegate throws, for example by rejecting the task, they print the stack trace
 * and drop the task, and submit returns null. The remaining methods return null or false when the
 * delegate is null.
 */
package com.brivovia.pre.utils.thread;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BaseSdkExecutor implements ExecutorService {

    /**
     * Set once from createExecutor during construction; it is null if a subclass returns null, and
     * the null checks below cover that case.
     */
    public final ExecutorService executorService;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    public BaseSdkExecutor(String threadName, int poolSize, int poolMaxSize, GlobalThreadFactory.ThreadType threadType) {
        this(threadName, poolSize, poolMaxSize, new LinkedBlockingQueue<Runnable>(), threadType);
    }

    public BaseSdkExecutor(String threadName, int poolSize, int poolMaxSize, BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        this(threadName, false, poolSize, poolMaxSize, blockingQueue, threadType);
    }

    public BaseSdkExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        this(threadName, isDaemon, poolSize, poolMaxSize, 60, TimeUnit.SECONDS, blockingQueue, threadType);
    }

    public BaseSdkExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, long time, TimeUnit unit,
                           BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        // Runs inside the superclass constructor, before any subclass field initializers, so
        // createExecutor must build the pool from its arguments alone.
        executorService = createExecutor(threadName, isDaemon, poolSize, poolMaxSize, time, unit, blockingQueue, threadType);
    }

    public abstract ExecutorService createExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, long time, TimeUnit unit,
                                                   BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType);

    /**
     * True only for a non-null delegate that has not been shut down; execute, submit and shutdown
     * all depend on this check.
     */
    public final boolean available() {
        return executorService != null && !executorService.isShutdown();

    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // With no delegate there is nothing to wait for, so this reports false, the same result as
        // an elapsed timeout.
        return executorService == null ? false : executorService.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        // Once shut down, the command is dropped here and no exception reaches the caller.
        if (available()) {
            try {
                executorService.execute(command);
            } catch (Throwable throwable) {
                // Any Throwable from the delegate is swallowed after printing, including a
                // rejection from a full bounded queue, so the caller cannot tell the task was
                // lost.
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        // Returns null rather than an empty list when no delegate exists; callers must null-check
        // the result.
        return executorService == null ? null : executorService.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                         long timeout, TimeUnit unit) throws InterruptedException {
        return executorService == null ? null : executorService.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return executorService == null ? null : executorService.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws
            InterruptedException, ExecutionException, TimeoutException {
        return executorService == null ? null : executorService.invokeAny(tasks, timeout, unit);
    }

    @Override
    public boolean isShutdown() {
        return executorService == null ? false : executorService.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executorService == null ? false : executorService.isTerminated();
    }

    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        exceptionHandler = handler;

    }

    @Override
    public void shutdown() {
        // Calling this a second time, or after shutdownNow, does nothing.
        if (available()) {
            executorService.shutdown();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Not gated by available(), so it still reaches an already shut-down delegate and returns
        // the tasks left in its queue.
        return executorService == null ? null : executorService.shutdownNow();
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (available()) {
            try {
                return executorService.submit(task);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Reached when the executor is unavailable or the delegate threw; callers must null-check
        // the Future.
        return null;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        if (available()) {
            try {
                return executorService.submit(task, result);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (available()) {
            try {
                return executorService.submit(task);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }

}
