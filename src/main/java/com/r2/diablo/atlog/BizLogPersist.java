/*
 * Per-alias, per-process log storage on DefaultAcLogDao. The database file name is the current
 * process name followed by <alias>_log_dao.db, and the table takes the alias as its name. Inserts
 * are synchronized and swallow errors. Encryption goes through the log pattern, so
 * BizLogContext.init must run before construction.
 */
package com.r2.diablo.atlog;

import android.content.Context;

import com.r2.diablo.arch.component.aclog.DefaultAcLogDao;

import java.util.Collection;

public class BizLogPersist extends DefaultAcLogDao {

    public static final String DB_FORMAT = "%s_log_dao.db";

    private static String buildDatabaseName(final String logAlias) {
        // For process app:remote and alias tech_stat, this gives app:remotetech_stat_log_dao.db,
        // keeping processes apart.
        String formatDBName = String.format(DB_FORMAT, logAlias);
        return BizLogContext.get().getLogPattern().getCurrentProcessName() + formatDBName;
    }

    private static String buildTableName(final String logAlias) {
        return logAlias;
    }

    private final String mAlias;
    private final BizLogPattern mLogPattern;

    public BizLogPersist(Context context) {
        this(context, "biz_stat");
    }

    public BizLogPersist(Context context, final String logAlias) {
        super(context, buildDatabaseName(logAlias), buildTableName(logAlias));
        mAlias = logAlias;
        mLogPattern = BizLogContext.get().getLogPattern();
    }

    @Override
    public synchronized void add(long timestamp, int priority, String logs) {
        // A failing insert is dropped without notice, so a log is lost rather than crashing the
        // caller.
        try {
            super.add(timestamp, priority, logs);
        } catch (Throwable ignore) {
            //NOOP
        }
    }

    @Override
    public synchronized void add(long timestamp, int priority, Collection<String> logList) {
        try {
            super.add(timestamp, priority, logList);
        } catch (Throwable ignore) {
            //NOOP
        }
    }

    public byte[] decrypt(byte[] dataBytes) {
        return mLogPattern.decryptLogData(dataBytes);
    }

    public byte[] encrypt(byte[] dataBytes) {
        return mLogPattern.encryptLogData(dataBytes);
    }

    @Override
    public void stat(int priority) {
        super.stat(priority);
    }
}
