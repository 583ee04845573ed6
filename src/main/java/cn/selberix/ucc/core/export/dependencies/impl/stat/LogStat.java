/*
 * Runs the log pipeline for one alias. The constructor wires an AcLog whose cache persists through
 * BizLogPersist on a single persist thread, whose reports go through BizLogReport and whose items
 * are BizLogItem instances. A separate BizLogRealTimeReport takes the items given to upload. The
 * instance also listens for app state, so moving to the background persists pending items and, for
 * the stat alias, queues an upload on the same persist thread.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import com.r2.diablo.arch.component.aclog.AbstractStat;
import com.r2.diablo.arch.component.aclog.AcLog;
import com.r2.diablo.arch.component.aclog.AcLogItem;
import com.r2.diablo.arch.component.aclog.DefaultAcLogCache;

import cn.selberix.ucc.tools.env.EnvConfig;
import cn.selberix.ucc.tools.log.LogDelegate;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * desc     : 聊天日志统计
 */
public class LogStat implements AbstractStat, ActivityStatusManager2.AppStateListener {

    public static final String KEY_LOG_ALIAS = "ac_log_alias";
    private static final String TAG = "LogStat";

    private final String mAlias;
    private final AcLog mAcLog;
    private final BizLogRealTimeReport mRealtimeReport;
    /**
     * Shared by the cache, the expiry sweep and the background upload, so their tasks run in
     * submission order.
     */
    private final Executor mPersistExecutor;

    public LogStat(EnvConfig envConfig, String logAlias) {
        mPersistExecutor = Executors.newSingleThreadExecutor();
        mAlias = logAlias;
        BizLogPersist bizLogPersist = new BizLogPersist(envConfig, logAlias);
        DefaultAcLogCache acLogCache = new DefaultAcLogCache(bizLogPersist);
        acLogCache.setExecutor(mPersistExecutor);
        mAcLog = new AcLog(acLogCache, bizLogPersist, new BizLogReport(envConfig, logAlias), null) {
            @Override
            public AcLogItem newAcLogItem(String ac_action) {
                // Items are created bound to this AcLog; the cast in create relies on this
                // override.
                return new BizLogItem(LogStat.this.mAcLog, ac_action);
            }
        };
        mAcLog.setUploadAsyncExecutor(Executors.newSingleThreadExecutor());
        int persistLogLimitCount = LogConfig.getPersistLogLimit(logAlias);
        mAcLog.setPersistLogLimitCount(persistLogLimitCount);

        mRealtimeReport = new BizLogRealTimeReport(envConfig, logAlias);

        // The listener map holds weak keys, but BizLogHub keeps each LogStat in its own map, so
        // the registration lasts.
        ActivityStatusManager2.getInstance().addAppStateListener(this);
        // The expiry sweep is queued on the persist thread, ahead of any tasks queued there later.
        onInit();
    }

    private void onInit() {
        mPersistExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mAcLog.triggerRemoveExpires();
                LogDelegate.debug(TAG, "LogStat#%s#triggerRemoveExpires()", mAlias);
            }
        });
    }

    public BizLogItem create(String action, String logAlias) {
        // 创建日志项并记录其所属的alias
        BizLogItem bizLogItem = (BizLogItem) mAcLog.newAcLogItem(action);
        // The requested alias is stored even when the hub fell back to this stat instance, so an
        // item can carry an alias other than mAlias.
        bizLogItem.setLogAlias(logAlias);
        return bizLogItem;
    }

    @Override
    public int logFlushInterval() {
        return LogConfig.getLogFlushInterval(mAlias);
    }

    @Override
    public int highPrioritySendInterval() {
        return LogConfig.getHighPrioritySendInterval(mAlias);
    }

    @Override
    public int lowPrioritySendInterval() {
        return LogConfig.getLowPrioritySendInterval(mAlias);
    }

    @Override
    public void send(int logSendLevel) {
        mAcLog.upload(logSendLevel);
    }

    public void upload(BizLogItem item) {
        // Goes to the real-time reporter rather than to the AcLog cache.
        mRealtimeReport.tryUploadNow(item);
    }

    @Override
    public void flush() {
        mAcLog.triggerPersist();
    }

    @Override
    public void onAppIntoForeground() {

    }

    @Override
    public void onAppIntoBackground() {
        // Pending items are persisted first, on the persist thread, and the upload is queued behind
        // them. Only the stat alias uploads right away at level 2; tech is left to the regular send
        // calls.
        flush();
        if (LogAlias.STAT.equals(mAlias)) {
            mPersistExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mAcLog.uploadAsync(2);
                }
            });
        }
    }

}
