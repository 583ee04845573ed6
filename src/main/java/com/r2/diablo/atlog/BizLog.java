/*
 * Owns one LogStat for each log alias and routes log items, uploads and flushes to them. The
 * private constructor starts StatService and registers a LogStat for each of four aliases, taking
 * its context from BizLogContext when the holder class first loads. Any alias without a LogStat
 * falls back to the "biz_stat" one. Flushes run on the persist executor, and execute hands work to
 * the call executor.
 */
package com.r2.diablo.atlog;

import android.content.Context;

import com.r2.diablo.arch.component.aclog.StatService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BizLog {

    private final Map<String, LogStat> mLogStatMap = new HashMap<>(2);

    private BizLog() {
        this(BizLogContext.get().getContext());
    }

    /**
     * The LogStat lookup happens inside the task on the persist executor, not on the calling
     * thread.
     */
    private void asyncFlushToUpload(final String logAlias) {
        BizLogContext.get().getPersistExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LogStat logStat = getLogStat(logAlias);
                logStat.notifyFlushToUpload();
            }
        });
    }

    public static BizLog get() {
        return SingleHolder.INSTANCE;
    }

    private LogStat getLogStat(String logAlias) {
        LogStat logStat = mLogStatMap.get(logAlias);
        // An unknown or null alias, such as "other", resolves to the "biz_stat" LogStat.
        return logStat == null ? mLogStatMap.get("biz_stat") : logStat;
    }

    public void execute(Runnable runnable) {
        BizLogContext.get().getCallExecutor().execute(runnable);
    }

    public BizLogItem newItem(String type, String logAlias) {
        return getLogStat(logAlias).create(type, logAlias);
    }

    public void notifyFlushToUpload() {
        // Only these two aliases are flushed, each in its own task; "tech_stat" and "tech" are not
        // flushed here.
        asyncFlushToUpload("stat");
        asyncFlushToUpload("biz_stat");
    }

    public void uploadNow(BizLogItem sLogItem) {
        LogStat ls = getLogStat(sLogItem.getLogAlias());
        ls.uploadNow(sLogItem);
    }

    public static final class SingleHolder {
        private static BizLog INSTANCE = new BizLog();

        private SingleHolder() {}
    }

    private BizLog(Context context) {

        StatService.startStat(context);
        List<String> initTaskList = Arrays.asList("stat", "biz_stat", "tech_stat", "tech");
        for (String logAlias : initTaskList) {
            LogStat logStat = new LogStat(context, logAlias);
            StatService.registerStat(logStat);
            mLogStatMap.put(logAlias, logStat);
        }
    }
}
