/*
 * Process-wide registry that maps download mode constants to IStrategy instances, remembers which
 * mode is current, and keeps a downgrade flag per download id. The low, normal and high strategies
 * are registered when the single instance is built, and setCustomStrategy can add or replace an
 * entry for any mode. Switching to a different mode stops each running task and restarts it after
 * a delay. Static helpers derive a thread count from a strategy and read retry and redirect limits
 * from DownloadConfig.
 */
package cn.uc.downloadlib.strategy;

import cn.uc.downloadlib.download.DownloadTask;
import cn.uc.downloadlib.logic.DownloadConfig;
import cn.uc.downloadlib.logic.UCDownloadManagerImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadStrategyManager {
    public static final int MODE_LOW = 1;        //低级模式
    public static final int MODE_NORMAL = 2;     //普通模式
    public static final int MODE_HIGH = 3;       //高级模式
    public static final int MODE_CUSTOM = 4;     //用户自定义模式

    @Retention(RetentionPolicy.RUNTIME)
    public @interface DownloadMode {
    }

    private DownloadStrategyManager() {
        /*
         * 注册各个模式
         */
        mStrategyMap.put(MODE_LOW, LowModeStrategy.getInstance());
        mStrategyMap.put(MODE_NORMAL, NormalModeStrategy.getInstance());
        mStrategyMap.put(MODE_HIGH, HighModeStrategy.getInstance());
    }

    /**
     * Maps mode constants to strategies. MODE_CUSTOM has no entry until setCustomStrategy adds
     * one, so getStrategy and getCurrentStrategy return null for it until then.
     */
    private final Map<Integer, IStrategy> mStrategyMap = new HashMap<>(8);
    /**
     * Per-download flags keyed by download id; a missing entry reads as false in isHadDowngrade.
     */
    private final Map<Long, Boolean> mHadDowngradeMap = new HashMap<>(8);
    @DownloadMode
    private int mDownloadMode = MODE_HIGH;

    /**
     * 根据下载大小和策略获取合适的线程数
     */
    public static int getMultiThreadCount(long totalDownloadBytes, IStrategy strategy) {
        // Negative totals are clamped to 0, which ends up as one thread below.
        totalDownloadBytes = (totalDownloadBytes >= 0) ? totalDownloadBytes : 0;
        // Example with the high strategy (2 MiB requests, 5 threads): 7 MiB gives 3 by integer
        // division, 20 MiB gives 10 capped to 5, and 1 MiB gives 0 raised to 1.
        int suitableCount = (int) (totalDownloadBytes / strategy.getHttpRequestSize());
        //accord to request data size
        int multiThreadCount = Math.max(suitableCount, 1);//at least one
        //accord to download strategy size
        multiThreadCount = Math.min(multiThreadCount, strategy.getDownloadThreadCount());
        return multiThreadCount;
    }

    public static int getRetryCount() {
        return DownloadConfig.getInstance().getRetryCount();
    }

    public static int getRedirectCount() {
        return DownloadConfig.getInstance().getRedirectCount();
    }

    private void reContinueTask() {
        List<DownloadTask> taskList = UCDownloadManagerImpl.getInstance().getAllDownloadTask();
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        for (DownloadTask task : taskList) {
            // Only running tasks are stopped and restarted with a delay of 1000; the others keep
            // their state.
            if (task.isRunning()) {
                task.stopTask();
                task.startTaskDelay(1000);
            }
        }
    }

    public void switchDownloadMode(@DownloadMode int downloadMode) {
        if (mDownloadMode != downloadMode) {
            mDownloadMode = downloadMode;
            reContinueTask();
        }
    }

    public int getCurrDownloadMode() {
        return mDownloadMode;
    }

    public IStrategy getCurrentStrategy() {
        return getStrategy(mDownloadMode);
    }

    public IStrategy getStrategy(@DownloadMode int downloadMode) {
        return mStrategyMap.get(downloadMode);
    }

    public boolean isHadDowngrade(long downloadId) {
        return mHadDowngradeMap.get(downloadId) != null && mHadDowngradeMap.get(downloadId).booleanValue();
    }

    public void setHadDowngrade(long downloadId, boolean isHadDowngrade) {
        mHadDowngradeMap.put(downloadId, isHadDowngrade);
    }

    public void setCustomStrategy(@DownloadMode int downloadMode, IStrategy strategy) {
        mStrategyMap.put(downloadMode, strategy);
    }

    public static DownloadStrategyManager getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final DownloadStrategyManager INSTANCE = new DownloadStrategyManager();

        private Holder() {
        }
    }
}
