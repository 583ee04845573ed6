/*
 * Provides one lazily created, process-wide pool and a way to make new single-thread executors.
 * Both use the nested ThreadFactory, which names each thread and makes it a non-daemon thread of
 * normal priority. The global pool has CPU+1 core threads and a maximum of 2×CPU+1: on 4 CPUs,
 * that is 5 and 9. Because the queue is unbounded, once the 5 core threads are busy, further tasks
 * wait in the queue.
 */
package com.r2.diablo.arch.library.base.taskexecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 * <p>
 * Note: 对于创建的新线程的优先级，初始化为 5
 */
public class ThreadPoolFactory {

    /**
     * Stays null until the first call to getGlobalThreadPool.
     */
    private static ExecutorService sThreadPoolExecutor;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Idle time, in seconds, after which threads above the core count end.
     */
    private final static int KEEP_ALIVE = 1;    // in seconds
    /**
     * Static, shared only by the global pool.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>();


    /**
     * 获取单例线程池对象
     *
     * @return ExecutorService
     */
    public static ExecutorService getGlobalThreadPool() {
        // Checking again inside the lock ensures only one pool is created when threads race on the
        // first call.
        if (sThreadPoolExecutor == null) {
            synchronized (ThreadPoolFactory.class) {
                if (sThreadPoolExecutor == null) {
                    sThreadPoolExecutor = newThreadPoolExecutor();
                }
            }
        }
        return sThreadPoolExecutor;
    }

    /**
     * 创建单线程池
     *
     * @return ExecutorService
     */
    public static ExecutorService newSingleThreadPoolExecutor() {
        // 参数: 核心线程数 + 最大线程数 + 超时时间 + 超时单位 + 阻塞队列 + 线程池中的线程工厂 + 拒绝策略
        return new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MICROSECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 创建线程池
     *
     * @return ExecutorService
     */
    private static ExecutorService newThreadPoolExecutor() {
        // When a task is rejected, DiscardOldestPolicy drops the oldest queued task and retries
        // the new one.
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS,
                sPoolWorkQueue, new ThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }


    /**
     * 定义一个线程工厂，于创建线程时配置线程信息
     */
    public static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        /**
         * poolNumber counts factories across the process, totalThreadNumber counts threads made by
         * all factories, and threadNumber counts threads made by this factory. The third thread of
         * the second factory could be named "pool-id-2-thread-id-3-total-thread-num-7".
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);       // 线程池的序号
        private static final AtomicInteger totalThreadNumber = new AtomicInteger(1);// 所有池中线程的数目
        private final AtomicInteger threadNumber = new AtomicInteger(1);            // 单个线程池中每个线程的序号
        private final ThreadGroup group;
        private final String namePrefix;

        public ThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's group when one is installed; otherwise it uses the group
            // of the thread building the factory.
            this.group = (s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup());
            this.namePrefix = "pool-id-" + poolNumber.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 asks for the platform default.
            final Thread thread = new Thread(group, r,
                    namePrefix + "-thread-id-" + threadNumber.getAndIncrement() + "-total-thread-num-" + totalThreadNumber.getAndIncrement(),
                    0);
            // A new thread inherits daemon status and priority from the thread creating it, so
            // both are reset here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            // 设置线程的优先级为 5
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
