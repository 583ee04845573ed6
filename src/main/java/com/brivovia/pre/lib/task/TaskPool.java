/*
 * Routes Runnable and CancelableTask work to four executors (network, file, download and compute),
 * each given a PriorityBlockingQueue so that waiting PriorityTasks are ordered by Priority. Every
 * submit path first checks RuntimeState and silently drops the work once shutdown has begun. In
 * debug mode, each submit path tags the task with a caller name taken from the stack. Network
 * tasks are NetPriorityTasks, which report post, queue wait and run time to an optional IStat.
 * Slow starts are counted in sStatCount, which is capped per window and reset every two minutes by
 * a self-reposting UI handler callback.
 */
package com.brivovia.pre.lib.task;

import com.brivovia.pre.lib.system.RuntimeState;
import com.brivovia.pre.utils.Looper.UIHandler;
import com.brivovia.pre.utils.math.NumberUtil;
import com.brivovia.pre.utils.text.StringUtil;
import com.brivovia.pre.utils.thread.GlobalThreadFactory;
import com.brivovia.pre.utils.thread.SdkThreadPoolExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskPool {

    private static final String TAG = TaskPool.class.getSimpleName();
    /**
     * At most this many statBlockingStatus reports are made per cycle; tryToStatBlockingStatus
     * compares sStatCount against it.
     */
    public static final long STAT_COUNT_THRESHOLD = 10;
    /**
     * 2 * 60 * 1000 = 120000 ms, the period of the sStatCount reset.
     */
    public static final long STAT_CYCLE_THRESHOLD = 2 * 60 * 1000;
    //等待大于200ms才上报统计
    public static final long MIN_DELAY_TIME = 200;
    /**
     * Shared between pool threads, which increment it, and the UI-thread callback that zeroes it.
     */
    private static volatile Integer sStatCount = 0;
    /**
     * Set through setDebugMode; guessTaskName walks the stack only when this is true, and
     * otherwise names are empty strings.
     */
    private static boolean sDebugMode;
    /**
     * 堵塞的任务队列
     */
    private static PriorityBlockingQueue<Runnable> sNetworkQueue = new PriorityBlockingQueue<>();

    /**
     * 网络业务线程池
     */
    private static final SdkThreadPoolExecutor sNetworkTaskPool;

    /**
     * 本地文件操作线程池
     */
    private static final SdkThreadPoolExecutor sFileExecutor;

    /**
     * 下载/复制
     */
    private static final SdkThreadPoolExecutor sDownloadExecutor;

    /**
     * 加密/解密等线程池
     */
    private static final SdkThreadPoolExecutor sComputerExecutor;
    /**
     * Optional stats sink set through setStatImpl. Readers copy it into a local first, so the null
     * check and the calls use the same instance.
     */
    private static IStat sStat;

    static {
        // Only this pool uses the shared sNetworkQueue, so getNetTaskCount reports the network
        // backlog alone.
        sNetworkTaskPool = new SdkThreadPoolExecutor("SdkNetPool", 4, 10, sNetworkQueue, GlobalThreadFactory.ThreadType.Net);
        sNetworkTaskPool.allowCoreThreadTimeOut();

        sFileExecutor = new SdkThreadPoolExecutor("SdkFilePool", 0, 1, new PriorityBlockingQueue<Runnable>(), GlobalThreadFactory.ThreadType.Io);
        sDownloadExecutor = new SdkThreadPoolExecutor("SdkDownloadPool", 0, 3, new PriorityBlockingQueue<Runnable>(), GlobalThreadFactory.ThreadType.Other);
        sComputerExecutor = new SdkThreadPoolExecutor("SdkComputerPool", 1, 3, new PriorityBlockingQueue<Runnable>(), GlobalThreadFactory.ThreadType.Computer);

        // 每2 分钟定时重置下 sStatCount
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restores the report budget for the new cycle, then reposts itself so that the
                // reset repeats every STAT_CYCLE_THRESHOLD ms.
                sStatCount = 0;
                UIHandler.postDelayed(this, STAT_CYCLE_THRESHOLD);
            }
        }, STAT_CYCLE_THRESHOLD);
    }

    /**
     * Counts tasks still waiting in the network queue, not running ones; IStat receives this as
     * the queue length.
     */
    public static long getNetTaskCount() {
        return sNetworkQueue.size();
    }

    /**
     * 根据调用栈猜测任务名
     *
     * @param ste  调用栈
     * @param deep 取调用栈的层级
     * @return 任务名
     */
    private static String guessTaskName(StackTraceElement[] ste, int deep) {
        // An empty string is returned when the stack has no frame at this depth, which also ends
        // the recursion below.
        if (ste.length <= deep) {
            return "";
        }

        String name = null;
        StackTraceElement t = ste[deep];
        String className = t.getClassName();
        // Strips the package: for a.b.Foo the last dot keeps Foo; with no dot, -1 + 1 = 0 keeps
        // the whole name.
        className = className.substring(className.lastIndexOf(".") + 1, className.length());

        // Frames inside RemotePropertySource or SdkRequest classes are replaced by a fixed deeper
        // frame (9 or 11) to name code further up. If that frame is missing, the empty result
        // falls through to this frame's own name.
        if (className.startsWith("RemotePropertySource")) {
            name = guessTaskName(ste, 9);
        } else if (className.startsWith("SdkRequest")) {
            name = guessTaskName(ste, 11);
        }

        if (!StringUtil.isEmpty(name)) {
            return name;
        }

        name = String.format("%s.%s[ln:%d]", className, t.getMethodName(), t.getLineNumber());
        return name;
    }

    /**
     * 提交到计算线程池
     *
     * @param nAbsR 任务
     */
    public static void postComputerTask(final Runnable nAbsR) {
        postComputerTask(nAbsR, Priority.NORMAL);
    }

    /**
     * 提交到下载线程池
     *
     * @param nAbsR 任务
     */
    public static void postDownloadTask(final Runnable nAbsR) {
        postDownloadTask(nAbsR, Priority.NORMAL);
    }

    /**
     * 本地文件任务，默认使用高优先级
     *
     * @param nAbsR 提交的任务
     */
    public static void postFileTask(final Runnable nAbsR) {
        // File tasks default to HIGH, unlike the compute and download defaults.
        postFileTask(nAbsR, Priority.HIGH);
    }

    /**
     * 提交低优先级的本地文件任务
     *
     * @param nAbsR 任务
     */
    public static void postFileTaskLow(final Runnable nAbsR) {
        postFileTask(nAbsR, Priority.LOW);
    }

    /**
     * 网络请求
     *
     * @param r        请求任务
     * @param priority 优先级
     */
    public static void postNetworkTask(final Runnable r, Priority priority) {
        // After shutdown the task is dropped silently: the caller gets no error and r never runs.
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String submitterTag = guessTaskName();

        // Constructing the NetPriorityTask records postTime and logs the post before execute
        // queues it.
        sNetworkTaskPool.execute(new NetPriorityTask(submitterTag, r, priority));
    }

    /**
     * 提交高优先级的网络请求任务
     *
     * @param r 任务
     */
    public static void postNetworkTaskHigh(final Runnable r) {
        postNetworkTask(r, Priority.HIGH);
    }

    /**
     * 提交低优先级的网络请求任务
     *
     * @param r 任务
     */
    public static void postNetworkTaskLow(final Runnable r) {
        postNetworkTask(r, Priority.LOW);
    }

    /**
     * 提交默认优先级的网络请求任务
     *
     * @param r 任务
     */
    public static void postNetworkTaskNormal(final Runnable r) {
        postNetworkTask(r, Priority.NORMAL);
    }

    public static void setDebugMode(boolean way) {
        sDebugMode = way;
    }

    public static void setStatImpl(IStat stat) {
        sStat = stat;
    }

    /**
     * 提交到网络线程池
     *
     * @param r        封装的请求
     * @param priority 优先级
     */
    public static CancelableTask submitNetwork(CancelableTask r, Priority priority) {
        // Returns null on shutdown, leaving r.mFuture unset, so r.isPost() stays false.
        if (RuntimeState.instance().isShutdown()) {
            return null;
        }

        String submitterTag = guessTaskName();
        NetPriorityTask task = new NetPriorityTask(submitterTag, r, priority);
        // Set before execute, so mFuture is in place by the time a pool thread can start the task;
        // this same FutureTask is what the pool runs.
        r.mFuture = task;
        sNetworkTaskPool.execute(task);
        return r;
    }

    /**
     * 封装为高优先级再跑
     *
     * @param r 任务
     */
    public static CancelableTask submitNetworkHigh(CancelableTask r) {
        return submitNetwork(r, Priority.HIGH);
    }

    /**
     * 封装为低优先级再跑
     *
     * @param r 任务
     */
    public static CancelableTask submitNetworkLow(CancelableTask r) {
        return submitNetwork(r, Priority.LOW);
    }

    /**
     * 封装为普通优先级再跑
     *
     * @param r 任务
     */
    public static CancelableTask submitNetworkNormal(CancelableTask r) {
        return submitNetwork(r, Priority.NORMAL);
    }

    /**
     * Every finished network task is logged through logBlockingStatus. Only tasks that waited at
     * least MIN_DELAY_TIME go on to statBlockingStatus, and at most STAT_COUNT_THRESHOLD of those
     * per cycle. Example: take 350 with sStatCount 3 reports and raises the count to 4; take 150
     * stops after the log.
     */
    public static void tryToStatBlockingStatus(String name, long take, long run, String priority) {
        IStat stat = sStat;
        if (stat == null) {
            return;
        }
        try {
            // 用于收集堵的情况
            stat.logBlockingStatus(name, take, run, priority, getNetTaskCount());

            //除非耗的时间很长
            if (take < MIN_DELAY_TIME) {
                return;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        //在限定次数内记录命令信息
        if (sStatCount < STAT_COUNT_THRESHOLD) {
            try {
                stat.statBlockingStatus(name, take, run, priority, getNetTaskCount());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Incremented even when statBlockingStatus threw, so failed reports also use up the
            // cycle budget.
            sStatCount++;
        }
    }

    /**
     * 提交到计算线程池
     *
     * @param nAbsR    任务
     * @param priority 优先级
     */
    private static void postComputerTask(final Runnable nAbsR, Priority priority) {
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String submitterTag = guessTaskName();
        // Plain PriorityTask: only network tasks carry stats logging.
        sComputerExecutor.execute(new PriorityTask(submitterTag, nAbsR, priority));
    }

    /**
     * 提交到下载线程池
     *
     * @param nAbsR    任务
     * @param priority 优先级
     */
    private static void postDownloadTask(final Runnable nAbsR, Priority priority) {
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String submitterTag = guessTaskName();
        sDownloadExecutor.execute(new PriorityTask(submitterTag, nAbsR, priority));
    }

    /**
     * 提交本地文件任务
     *
     * @param nAbsR    提交的任务
     * @param priority 优先级
     */
    private static void postFileTask(final Runnable nAbsR, Priority priority) {
        if (RuntimeState.instance().isShutdown()) {
            return;
        }
        String submitterTag = guessTaskName();
        sFileExecutor.execute(new PriorityTask(submitterTag, nAbsR, priority));
    }

    /**
     * 试图获取任务名
     *
     * @return 任务名, 仅在调试模式下从调用栈取，否则为空串
     */
    private static String guessTaskName() {
        if (sDebugMode) {
            // Frame 5 is a fixed depth from here, so which caller gets named depends on how many
            // calls lie between the submitter and this method.
            return guessTaskName(Thread.currentThread().getStackTrace(), 5);
        }

        return "";
    }

    /**
     * Stats sink. The pool calls logPostTask when a network task is built, logTaskExecute when it
     * starts, logBlockingStatus after it finishes, and statBlockingStatus for slow starts within
     * the cycle budget. Times are in milliseconds.
     */
    public interface IStat {
        void logBlockingStatus(String name, long delayed, long timeConsume, String priority, long netWorkQueueLength);

        void logPostTask(String name, long netWorkQueueLength);

        void logTaskExecute(String name, long delayed);

        void statBlockingStatus(String name, long delayed, long timeConsume, String priority, long netWorkQueueLength);
    }

    public static class NetPriorityTask extends PriorityTask {
        public NetPriorityTask(String name, Runnable runnable, Priority priority) {
            super(name, runnable, priority);
            // Logged in the constructor, before execute, so the reported queue length does not yet
            // include this task.
            logPostTime();
        }

        private void logPostTime() {
            try {
                IStat stat = sStat;
                if (stat != null) {
                    stat.logPostTask(name, getNetTaskCount());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        public NetPriorityTask(String name, CancelableTask cancelableTask, Priority priority) {
            super(name, cancelableTask, priority);
            logPostTime();
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // take is the queue wait: the time from construction (postTime) to the start on a pool
            // thread.
            long take = start - postTime;

            IStat stat = sStat;
            if (stat != null) {
                // Not wrapped in try/catch, unlike the other IStat calls in this class.
                stat.logTaskExecute(name, take);
            }
            // FutureTask.run captures exceptions from the wrapped work in the future, so the
            // timing below still runs when the work fails. A future that was already cancelled
            // skips the body.
            super.run();

            long run = System.currentTimeMillis() - start;
            tryToStatBlockingStatus(name, take, run, priority.mText);
        }
    }

    /**
     * FutureTask ordered in the priority queues through compareTo. It is both what a pool runs
     * and, for a CancelableTask, the Future stored in mFuture.
     */
    public static class PriorityTask extends FutureTask<Void> implements Comparable<PriorityTask> {
        /**
         * 名字
         */
        public String name;
        /**
         * task提交的时间
         */
        public long postTime = 0;
        /**
         * 优先级
         */
        public Priority priority;

        public PriorityTask(final String subminterName, Runnable runnable, Priority priority) {
            // Null result: the Runnable runs and get() yields null.
            super(runnable, null);
            this.priority = priority;
            this.name = subminterName;
            postTime = System.currentTimeMillis();
        }

        public PriorityTask(final String subminterName, final CancelableTask cancelableTask, Priority priority) {
            // Adapts CancelableTask.Run to a Callable, so its cancellation and exceptions are
            // handled by FutureTask.
            super(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    cancelableTask.Run();
                    return null;
                }
            });

            this.priority = priority;
            name = subminterName;
            postTime = System.currentTimeMillis();
        }

        @Override
        public int compareTo(PriorityTask another) {
            if (this == another) {
                return 0;
            }

            // A null other sorts after this task.
            if (another == null) {
                return -1;
            }

            // Compares mValue, so HIGH (-1) is taken from the queue ahead of NORMAL (0) and LOW
            // (1). Equal priorities give 0, and PriorityBlockingQueue keeps no first-in order
            // among ties.
            return NumberUtil.compare(priority.mValue, another.priority.mValue);
        }
    }
}
