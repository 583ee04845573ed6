/*
 * Built per alias: a BizLogPersist table wrapped in a DefaultAcLogCache on the persist executor,
 * and an AcLog over the cache, the table and the alias's reporter that makes its items as
 * BizLogItem. The AbstractStat callbacks map onto AcLog: intervals come from BizLogConfig by
 * alias, send uploads at the given level, and flush persists the waiting logs.
 */
package com.r2.diablo.atlog;

import android.content.Context;

import com.r2.diablo.arch.component.aclog.AbstractStat;
import com.r2.diablo.arch.component.aclog.AcLog;
import com.r2.diablo.arch.component.aclog.AcLogItem;
import com.r2.diablo.arch.component.aclog.DefaultAcLogCache;
import com.r2.diablo.arch.component.aclog.IAcLogReport;

/**
 * The log channel of one alias: items are stored in its BizLogPersist table and sent in batches
 * through the alias's reporter (BizLogContext), on the intervals of its BizLogConfig.
 */
public class LogStat implements AbstractStat {
    private final String mAlias;
    private final DefaultAcLogCache mCache;
    private final AcLog mAcLog;

    public LogStat(Context context, String logAlias) {
        mAlias = logAlias;
        BizLogPersist persist = new BizLogPersist(context, logAlias);
        mCache = new DefaultAcLogCache(persist).setExecutor(BizLogContext.get().getPersistExecutor());
        IAcLogReport report = BizLogContext.get().getLogReporter(logAlias);
        // An alias with no reporter in BizLogContext gets one from EmptyLogReport, so mAcLog
        // always has a reporter.
        if (report == null) {
            report = new EmptyLogReport().createLogReporter(logAlias);
        }
        mAcLog = new AcLog(mCache, persist, report, null) {
            @Override
            public AcLogItem newAcLogItem(String action) {
                return new BizLogItem(this, action);
            }
        };
        mAcLog.setUploadAsyncExecutor(BizLogContext.get().getUploadExecutor());
        // Caps how many logs the table keeps for this alias, as BizLogConfig sets it.
        mAcLog.setPersistLogLimitCount(BizLogConfig.getMaxLocalLogCount(logAlias));
        // Expired logs are removed once, on the persist executor, so construction does not wait on
        // storage.
        BizLogContext.get().getPersistExecutor().execute(mAcLog::triggerRemoveExpires);
    }

    public BizLogItem create(String type, String logAlias) {
        // The cast holds because newAcLogItem is overridden above to return BizLogItem; the item's
        // alias comes from the argument and can differ from this channel's.
        BizLogItem item = (BizLogItem) mAcLog.newAcLogItem(type);
        item.setLogAlias(logAlias);
        return item;
    }

    /** Stores the waiting logs, then sends all stored ones. */
    public void notifyFlushToUpload() {
        // uploadAsync runs in the callback handed to persist, so it starts only once persisting
        // has finished.
        mCache.persist(() -> mAcLog.uploadAsync(1));
    }

    public void uploadNow(BizLogItem item) {
        item.upload();
    }

    @Override
    public int logFlushInterval() {
        return BizLogConfig.getLogFlushInterval(mAlias);
    }

    @Override
    public int highPrioritySendInterval() {
        return BizLogConfig.getHighPrioritySendInterval(mAlias);
    }

    @Override
    public int lowPrioritySendInterval() {
        return BizLogConfig.getLowPrioritySendInterval(mAlias);
    }

    @Override
    public void send(int logSendLevel) {
        mAcLog.upload(logSendLevel);
    }

    @Override
    public void flush() {
        mAcLog.triggerPersist();
    }
}
