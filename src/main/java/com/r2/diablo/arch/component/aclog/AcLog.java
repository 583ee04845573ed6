/*
 * Three collaborators work together here: DefaultAcLogCache holds committed items, DefaultAcLogDao
 * stores and trims them, and IAcLogReport sends them. Nothing here moves logs from the cache to
 * the store on its own. triggerPersist must be called, and upload only sees logs that have been
 * persisted. An item sent at once goes back into the cache if its send fails, not into the store.
 */
package com.r2.diablo.arch.component.aclog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A log channel: committed items wait in the cache, persist to the store, and go out in batches
 * through the report (upload(level): the stored logs of at least that priority; the sent ones
 * are deleted, a failed batch stays). The listener, when given, hears how each batch went.
 */
public class AcLog {
    /**
     * The most records one upload(level) call reads, so 250 matching logs take three calls: 100,
     * 100, then 50.
     */
    public static final int UPLOAD_ONCE_LIMIT = 100;
    /**
     * Seven days in milliseconds, 604,800,000; triggerRemoveExpires drops rows older than this.
     */
    public static final long EXPIRE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final DefaultAcLogCache mCache;
    private final DefaultAcLogDao mDao;
    private final IAcLogReport mReport;
    private final IAcLogReportListener mListener;
    private Executor mUploadExecutor;
    /**
     * How many rows triggerRemoveExpires keeps after age pruning; the newest ones stay.
     */
    private int mPersistLogLimitCount = 10000;

    public AcLog(DefaultAcLogCache cache, DefaultAcLogDao dao, IAcLogReport report, IAcLogReportListener listener) {
        mCache = cache;
        mDao = dao;
        mReport = report;
        mListener = listener;
    }

    public AcLogItem newAcLogItem(String action) {
        return new AcLogItem(this, action);
    }

    public void setUploadAsyncExecutor(Executor executor) {
        mUploadExecutor = executor;
    }

    public void setPersistLogLimitCount(int count) {
        mPersistLogLimitCount = count;
    }

    /**
     * This only buffers in memory, so the item reaches the store at the next triggerPersist.
     */
    void commit(AcLogItem item) {
        mCache.add(item.getPriority(), item.buildUploadContent());
    }

    void uploadNow(final AcLogItem item) {
        // Built once, so a failed send caches the same JSON that was attempted, even if the item
        // changes afterwards.
        final String content = item.buildUploadContent();
        mReport.upload(content, new IAcLogReportListener() {
            @Override
            public void onUploadSuccess() {
                if (mListener != null) {
                    mListener.onUploadSuccess();
                }
            }

            @Override
            public void onUploadFailed(Exception e) {
                // A failed immediate send falls back to the batch path: it is counted as an upload
                // failure and goes back into the cache with the item's priority.
                mDao.stat(DefaultAcLogDao.STAT_UPLOAD_FAIL);
                mCache.add(item.getPriority(), content);
                if (mListener != null) {
                    mListener.onUploadFailed(e);
                }
            }
        });
    }

    public void triggerPersist() {
        mCache.persist(null);
    }

    public void triggerRemoveExpires() {
        // Example: at time T, rows whose time is before T minus seven days are removed, then all
        // but the newest mPersistLogLimitCount rows (10000 by default).
        mDao.removeExpires(System.currentTimeMillis() - EXPIRE_MILLIS, mPersistLogLimitCount);
    }

    /** Sends the stored logs of at least the level's priority, one batch at most. */
    public void upload(int level) {
        // The query runs on the calling thread; uploadAsync moves it to the executor when one is
        // set.
        final List<DefaultAcLogDao.Record> records = mDao.query(level, UPLOAD_ONCE_LIMIT);
        if (records.isEmpty()) {
            return;
        }
        List<String> contents = new ArrayList<>();
        for (DefaultAcLogDao.Record record : records) {
            contents.add(record.content);
        }
        mReport.upload(contents, new IAcLogReportListener() {
            @Override
            public void onUploadSuccess() {
                // Only the rows read for this batch are deleted, so logs stored while the upload
                // ran stay for the next call.
                mDao.delete(records);
                if (mListener != null) {
                    mListener.onUploadSuccess();
                }
            }

            @Override
            public void onUploadFailed(Exception e) {
                // The rows stay in the store, so the next upload(level) reads the same oldest
                // batch again.
                mDao.stat(DefaultAcLogDao.STAT_UPLOAD_FAIL);
                if (mListener != null) {
                    mListener.onUploadFailed(e);
                }
            }
        });
    }

    public void uploadAsync(final int level) {
        // Without an executor, the whole upload, including the database query, runs on the
        // caller's thread.
        if (mUploadExecutor == null) {
            upload(level);
        } else {
            mUploadExecutor.execute(() -> upload(level));
        }
    }
}
