/*
 * Creates and lazily holds three kinds of executors: a default pool, a request pool, and an array
 * of two single-thread callback pools. All are built through the external executor factory from
 * SDKNetworkSetting with bounded or unbounded linked queues. Each getter uses double-checked
 * locking on the class with volatile fields, so only one instance of each is published. The submit
 * helpers catch any Throwable, log it and return null instead of a Future.
 */
package com.brivovia.pre.lib.network.domain;

import android.util.Log;

import com.brivovia.pre.lib.network.ok.SDKNetworkSetting;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class SdkNetworkExecutorFactory {

    private static final int DEFAULT_CORE_POOL_SIZE = 0;
    private static final int DEFAULT_MIA_POOL_SIZE = 3;
    private static final String TAG = "networkThreadPool";
    private static final int QUEEN_SIZE = 128;
    private static final int CALLBACK_EXECUTOR_SIZE = 2;
    private static final int REQUEST_CORE_POOL_SIZE = 4;
    private static final int REQUEST_MAX_POOL_SIZE = 4;


    private volatile static ExecutorService threadPoolExecutor;
    private volatile static ExecutorService[] callbackExecutors;
    private volatile static ExecutorService requestExecutor;

    /**
     * A positive maxPoolQueueSize bounds the queue; zero or less gives an unbounded one. The
     * request and callback pools pass 0, so their queues are unbounded, while the default pool's
     * queue holds 128 tasks.
     */
    public static ExecutorService createExecutor(String name, int corePoolSize, int maxPoolSize, int maxPoolQueueSize) {
        BlockingQueue mBlockingQueue;

        if (maxPoolQueueSize > 0) {
            mBlockingQueue = new LinkedBlockingQueue<Runnable>(maxPoolQueueSize);
        } else {
            mBlockingQueue = new LinkedBlockingQueue<Runnable>();
        }
        ExecutorService executorService = SDKNetworkSetting.getExternalExecutor().createExecutor(name, false, corePoolSize, maxPoolSize, mBlockingQueue);

        // Lets even core threads exit when idle; applied only when the returned service is a
        // ThreadPoolExecutor.
        if (executorService instanceof ThreadPoolExecutor)
            ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);

        return executorService;
    }

    public static ExecutorService[] getCallbackExecutorServices() {
        if (callbackExecutors == null) {
            synchronized (SdkNetworkExecutorFactory.class) {
                if (callbackExecutors == null) {
                    ExecutorService[] executors = new ExecutorService[CALLBACK_EXECUTOR_SIZE];
                    // Each callback pool is requested with one core and one maximum thread and an
                    // unbounded queue.
                    for (int i = 0; i < CALLBACK_EXECUTOR_SIZE; i++) {
                        executors[i] = createExecutor("NetCallbackPool" + i, 1, 1, 0);
                    }
                    // The array is published only after every slot is filled, so readers of the
                    // volatile field never see a partly built array.
                    callbackExecutors = executors;
                }
            }
        }
        return callbackExecutors;
    }

    public static ExecutorService getDefaultThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            synchronized (SdkNetworkExecutorFactory.class) {
                if (threadPoolExecutor == null) {
                    // Core size 0 with a maximum of 3 and a 128-task queue.
                    threadPoolExecutor = createExecutor("NetDefaultPoll", DEFAULT_CORE_POOL_SIZE, DEFAULT_MIA_POOL_SIZE, QUEEN_SIZE);
                }
            }
        }
        return threadPoolExecutor;
    }

    public static ExecutorService getRequestThreadPoolExecutor() {
        if (requestExecutor == null) {
            synchronized (SdkNetworkExecutorFactory.class) {
                if (requestExecutor == null) {
                    requestExecutor = createExecutor("NetRequestPool", REQUEST_CORE_POOL_SIZE, REQUEST_MAX_POOL_SIZE, 0);
                }
            }
        }
        return requestExecutor;
    }

    public static Future<?> submit(Runnable runnable) {
        Future<?> future = null;
        try {
            future = getDefaultThreadPoolExecutor().submit(runnable);
        } catch (Throwable e) {
            Log.e(TAG, "[submit]submit runnable to Default ThreadPool error ---" + e.toString());
        }
        return future;
    }

    /**
     * Returns null if the pool cannot be created or rejects the task.
     */
    public static Future<?> submitCallbackTask(int taskId, Runnable runnable) {
        Future<?> future = null;
        try {
            // Maps a task id to a pool, so the same id always reaches the same pool: with two
            // pools, id 7 gives 7 % 2 = 1, and id -3 gives -1, which abs turns into 1.
            int poolIndex = taskId % getCallbackExecutorServices().length;
            poolIndex = Math.abs(poolIndex);
            future = getCallbackExecutorServices()[poolIndex].submit(runnable);
        } catch (Throwable e) {
            Log.e(TAG, "[submitCallbackTask]submit runnable to Callback ThreadPool error ---" + e.toString());
        }
        return future;
    }

    public static Future<?> submitRequestTask(Runnable runnable) {
        Future<?> future = null;
        try {
            future = getRequestThreadPoolExecutor().submit(runnable);
        } catch (Throwable e) {
            Log.e(TAG, "[submitRequestTask]submit runnable to Request ThreadPool error ---" + e.toString());
        }
        return future;
    }
}
