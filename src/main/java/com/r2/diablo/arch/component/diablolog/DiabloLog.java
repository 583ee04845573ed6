/*
 * Each biz name has a single channel, kept in a static map, with its own HandlerThread, SQLite
 * store and two runnables that repost themselves. commit may be called from any thread and only
 * appends to a locked list. flush, send, the store calls and the mUploading bookkeeping all run on
 * the channel's thread, and report callbacks are posted back to it. A batch counts as in flight
 * from the moment it is read until its answer arrives or the timeout passes.
 */
package com.r2.diablo.arch.component.diablolog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A log channel: committed logs are kept in memory, written to the channel's store every
 * {@link IDiabloLogStat#logFlushInterval()} and sent through its {@link IDiabloLogReport} every
 * {@link IDiabloLogStat#highPrioritySendInterval()} (logs are high priority; nothing makes
 * low-priority ones), in batches of up to {@value #UPLOAD_BATCH}, one batch in flight at a time.
 * A sent batch is deleted from the store; a failed one, or one without an answer within
 * {@value #UPLOAD_TIMEOUT_MILLIS} ms, is sent again. Logs older than the expiry time are dropped
 * unsent. All store work runs on the channel's own thread.
 */
public class DiabloLog {
    private static final String TAG = "DiabloLog";
    /**
     * Example: 120 stored logs go out in rounds of 50, 50 and 20, one round per send interval
     * while each batch succeeds.
     */
    static final int UPLOAD_BATCH = 50;
    /**
     * One minute, measured with uptimeMillis, so changes to the wall clock neither shorten nor
     * stretch it.
     */
    static final long UPLOAD_TIMEOUT_MILLIS = 60 * 1000;
    /**
     * Guarded by synchronizing on the map itself in register and get; a channel is never removed
     * from it.
     */
    private static final Map<String, DiabloLog> CHANNELS = new HashMap<>();

    private final IDiabloLogStat mStat;
    private final IDiabloLogReport mReport;
    private final DiabloLogStore mStore;
    private final Handler mHandler;
    /**
     * Each entry is {commit time as Long, JSON string}; guarded by synchronizing on the list
     * itself.
     */
    private final List<Object[]> mPending = new ArrayList<>();
    /**
     * Seven days by default; volatile because it may be set from any thread and is read on the
     * channel's thread.
     */
    private volatile long mExpiredTimeMillis = 7L * 24 * 60 * 60 * 1000;
    /** The batch in flight (touched on the channel's thread only), and when it was sent. */
    private List<DiabloLogStore.Row> mUploading;
    /**
     * Holds the uptimeMillis at which mUploading was set, and only the timeout check reads it.
     */
    private long mUploadStartedAt;

    private final Runnable mFlushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            // Reposts itself after each run, so the interval is read again every time and counts
            // from the end of the run.
            mHandler.postDelayed(this, mStat.logFlushInterval());
        }
    };

    private final Runnable mSendTask = new Runnable() {
        @Override
        public void run() {
            send();
            mHandler.postDelayed(this, mStat.highPrioritySendInterval());
        }
    };

    /**
     * Both timers first fire one interval after creation, not at once.
     */
    private DiabloLog(Context context, String biz, IDiabloLogStat stat, IDiabloLogReport report) {
        mStat = stat;
        mReport = report;
        // The application context is used because the channel lives forever in CHANNELS and must
        // not hold an Activity.
        mStore = new DiabloLogStore(context.getApplicationContext(), biz);
        HandlerThread thread = new HandlerThread(TAG + "-" + biz);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mHandler.postDelayed(mFlushTask, stat.logFlushInterval());
        mHandler.postDelayed(mSendTask, stat.highPrioritySendInterval());
    }

    /** The channel named biz; the first call makes it and starts its timers. */
    public static DiabloLog register(Context context, String biz, IDiabloLogStat stat, IDiabloLogReport report) {
        // For an existing biz, the stat and report passed in are ignored, and those of the first
        // registration stay.
        synchronized (CHANNELS) {
            DiabloLog log = CHANNELS.get(biz);
            if (log == null) {
                log = new DiabloLog(context, biz, stat, report);
                CHANNELS.put(biz, log);
            }
            return log;
        }
    }

    /** The channel registered under biz, or null when there is none. */
    public static DiabloLog get(String biz) {
        synchronized (CHANNELS) {
            return CHANNELS.get(biz);
        }
    }

    /** Logs older than this (in milliseconds) when it is their turn to be sent are dropped. */
    public void setLogExpiredTimeMillis(long expiredTimeMillis) {
        mExpiredTimeMillis = expiredTimeMillis;
    }

    public DiabloLogItem newLogItem(String action) {
        return new DiabloLogItem(this, action);
    }

    void commit(String content) {
        synchronized (mPending) {
            // The time is taken at commit, so expiry counts from when the log was made, not from
            // when it was written.
            mPending.add(new Object[]{System.currentTimeMillis(), content});
        }
    }

    private void flush() {
        List<Object[]> pending;
        synchronized (mPending) {
            // Takes the list out under the lock and writes outside it, so commit callers never
            // wait on SQLite.
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Object[] log : pending) {
            mStore.insert((Long) log[0], (String) log[1]);
        }
    }

    private void send() {
        // Flushing first lets logs committed since the last flush go out in this round.
        flush();
        // Example: with the default seven days, a log committed eight days ago is deleted here
        // even if it was never sent.
        mStore.deleteOlderThan(System.currentTimeMillis() - mExpiredTimeMillis);
        // While an answer is pending and less than a minute has passed, nothing new is sent. After
        // a minute the batch is treated as lost, and the oldest rows, usually the same ones, are
        // sent again.
        if (mUploading != null && SystemClock.uptimeMillis() - mUploadStartedAt < UPLOAD_TIMEOUT_MILLIS) {
            return;
        }
        final List<DiabloLogStore.Row> batch = mStore.oldest(UPLOAD_BATCH);
        if (batch.isEmpty()) {
            mUploading = null;
            return;
        }
        mUploading = batch;
        mUploadStartedAt = SystemClock.uptimeMillis();
        IDiabloLogReportListener listener = new IDiabloLogReportListener() {
            @Override
            public void onUploadSuccess() {
                // Callbacks may arrive on any thread, so posting to the handler keeps the store
                // and mUploading changes on the channel's thread.
                mHandler.post(() -> {
                    mStore.delete(batch);
                    // The identity check keeps a late answer, for a batch that timed out, from
                    // clearing a newer batch now in flight; the late batch's rows are still
                    // deleted.
                    if (mUploading == batch) {
                        mUploading = null;
                    }
                });
            }

            @Override
            public void onUploadFailed(Exception e) {
                Log.w(TAG, "upload failed: " + e);
                mHandler.post(() -> {
                    // A failure only clears the in-flight mark; the rows stay, so the next round
                    // sends them again.
                    if (mUploading == batch) {
                        mUploading = null;
                    }
                });
            }
        };
        try {
            // A single row uses the one-log overload; larger batches use the list form.
            if (batch.size() == 1) {
                mReport.upload(batch.get(0).content, listener);
            } else {
                List<String> logs = new ArrayList<>(batch.size());
                for (DiabloLogStore.Row row : batch) {
                    logs.add(row.content);
                }
                mReport.upload(logs, listener);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "upload failed: " + e);
            // A report that throws clears the mark at once, so the next round retries without
            // waiting for the timeout.
            mUploading = null;
        }
    }
}
