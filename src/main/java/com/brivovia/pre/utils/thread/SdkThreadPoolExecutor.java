/*
 * Concrete executor whose delegate is a plain ThreadPoolExecutor fed by a GlobalThreadFactory. Its
 * threads are therefore named after threadName and the type, and they report to the factory's
 * global stat callback and global handler. The constructors only pass their arguments to
 * BaseSdkExecutor, which calls createExecutor.
 */
package com.brivovia.pre.utils.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkThreadPoolExecutor extends BaseSdkExecutor {


    public SdkThreadPoolExecutor(String threadName, int poolSize, int poolMaxSize, GlobalThreadFactory.ThreadType threadType) {
        super(threadName, poolSize, poolMaxSize, threadType);
    }

    public SdkThreadPoolExecutor(String threadName, int poolSize, int poolMaxSize, BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        super(threadName, poolSize, poolMaxSize, blockingQueue, threadType);
    }

    public SdkThreadPoolExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        super(threadName, isDaemon, poolSize, poolMaxSize, blockingQueue, threadType);
    }

    public SdkThreadPoolExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, long time, TimeUnit unit, BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        super(threadName, isDaemon, poolSize, poolMaxSize, time, unit, blockingQueue, threadType);
    }

    @Override
    public ExecutorService createExecutor(String threadName, boolean isDaemon, int poolSize, int poolMaxSize, long time, TimeUnit unit,
                                          BlockingQueue<Runnable> blockingQueue, GlobalThreadFactory.ThreadType threadType) {
        // Passing null as the handler makes the threads fall back to the factory's global uncaught
        // handler, if one is set. With the default unbounded queue the pool never grows past
        // poolSize, because ThreadPoolExecutor adds threads beyond the core size only when the
        // queue refuses a task.
        return new ThreadPoolExecutor(poolSize, poolMaxSize, time, unit, blockingQueue, new GlobalThreadFactory(threadName, isDaemon, threadType, null));
    }

    private ThreadPoolExecutor getCurrentExecutor() {
        // The cast holds because createExecutor above only returns a ThreadPoolExecutor.
        return (ThreadPoolExecutor) executorService;
    }

    /**
     * Lets idle core threads exit after the keep-alive time, 60 seconds by default; does nothing
     * once the executor is shut down.
     */
    public void allowCoreThreadTimeOut() {
        if (available()) {
            getCurrentExecutor().allowCoreThreadTimeOut(true);
        }
    }

}
