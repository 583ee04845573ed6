/*
 * Downloads one URL into one file, sharing the work between the task's state methods and pool
 * threads. tryStartDownload and the handle* and on* methods keep the run state, while
 * PieceRunnable threads do the HTTP reads, hand filled chunks to the buffer pool and post the
 * length and completion back through mHandler. mRunning marks a run: it is set only after the
 * helper has prepared, and endRun is the single place that clears it, stops the threads and closes
 * the output stream, so only the first of several errors or completions in a run takes effect.
 * mSegmentMgr tracks which byte ranges have arrived, which lets a later run request only the
 * missing ones.
 */
package cn.uc.downloadlib.download;

import android.os.Looper;

import cn.uc.downloadlib.common.DownloadStat;
import cn.uc.downloadlib.exception.BaseDownloadException;
import cn.uc.downloadlib.exception.ExceptionFactory;
import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.logic.DownloadCfgFile;
import cn.uc.downloadlib.logic.DownloadSegment;
import cn.uc.downloadlib.logic.DownloadSegmentMgr;
import cn.uc.downloadlib.logic.DownloadSyncBufferPool;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.downloadlib.strategy.DownloadStrategyManager;
import cn.uc.downloadlib.strategy.IStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One HTTP download into one file. The file length comes from a first ranged request; the missing
 * parts are then cut into pieces of the strategy's request size and read by the strategy's number
 * of threads into chunks, which the file IO looper writes. A stopped task resumes with the parts it
 * lacks; a connection failure or a 5xx status is retried up to the configured count.
 */
public class DownloadTask extends BaseDownloadTask {
    private final DownloadTaskHelper mHelper = new DownloadTaskHelper();
    private final DownloadSegmentMgr mSegmentMgr = new DownloadSegmentMgr();
    private final DownloadCfgFile mCfgFile;
    private final Constant.DownloadCfgFileType mCfgFileType;
    /**
     * Every runnable launched in the current run, so that stopRunnables can stop them all; the
     * list is cleared at the end of each run.
     */
    private final List<PieceRunnable> mRunnables = new CopyOnWriteArrayList<>();
    /**
     * Statistics by key, changed only under reportStat's lock.
     */
    private final Map<String, String> mStats = new HashMap<>();
    private volatile boolean mRunning;
    /**
     * Written by the reading threads in open and read when an error is classified, which is why it
     * is volatile.
     */
    private volatile int mLastResponseCode;
    /**
     * Turned off by the probe when the server answers without a 206 and a Content-Range; from then
     * on the file is read in one piece from the start.
     */
    private boolean mRangeSupported = true;
    private boolean mCompleted;
    /**
     * Counts the retries; only handleResetTask sets it back to 0.
     */
    private int mRetryCount;
    private int mErrorCode;
    /**
     * The sum of all runs' lengths in ms, added to by endRun.
     */
    private long mDownloadDuration;
    private long mRunStartTime;
    /**
     * The received bytes when the run began, so that the speed counts only this run's bytes.
     */
    private long mRunStartSize;
    private IStrategy mStrategy;

    public DownloadTask(long taskId, ServerResourceParam param, String destFilePath, TaskParamExtra extra,
            ITaskStateEvent taskStateEvent, Constant.DownloadCfgFileType cfgFileType, Looper looper) {
        super(param, destFilePath, extra, taskStateEvent);
        mTaskId = taskId;
        mCfgFileType = cfgFileType;
        mCfgFile = new DownloadCfgFile(destFilePath);
        // With no looper passed, the reference is left as the base class set it.
        if (looper != null) {
            mFileIOLooperRef = new WeakReference<>(looper);
        }
    }

    public long getTaskId() {
        return mTaskId;
    }

    public String getUrl() {
        return mRequestUri;
    }

    public int getLastResponseCode() {
        return mLastResponseCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public DownloadSegmentMgr getDownloadSegmentMgr() {
        return mSegmentMgr;
    }

    public DownloadCfgFile getCfgFile() {
        return mCfgFile;
    }

    public Constant.DownloadCfgFileType getDownloadCfgFileType() {
        return mCfgFileType;
    }

    public long getDownloadDuration() {
        return mDownloadDuration;
    }

    public long getFileLength() {
        return mSegmentMgr.getFileLength();
    }

    public synchronized void reportStat(DownloadStat.DownloadStatBean bean) {
        String old = mStats.get(bean.key);
        if (bean.accumulate && old != null) {
            // Accumulating stats add up as longs, so a stored "1200" plus "300" becomes "1500";
            // the first value for a key is stored as it comes.
            mStats.put(bean.key, String.valueOf(Long.parseLong(old) + Long.parseLong(bean.value)));
        } else {
            mStats.put(bean.key, bean.value);
        }
    }

    public void onDownloadTaskError(BaseDownloadException e) {
        onDownloadThreadError(e);
    }

    @Override
    public void handleCreateTask() {
        mHelper.bindTask(this);
        // Only a positive expected size is recorded.
        if (mDownloadExtraInfo != null && mDownloadExtraInfo.fileSize > 0) {
            reportStat(new DownloadStat.DownloadStatBean("ExpectedSize", mDownloadExtraInfo.fileSize, false));
        }
    }

    @Override
    public void tryStartDownload(IStrategy strategy) {
        // A second start during a run, or after completion, is ignored; handleResetTask clears
        // mCompleted so that a fresh download can start.
        if (mRunning || mCompleted) {
            return;
        }
        // A null strategy falls back to the manager's current one.
        handlePrepareTask(strategy != null ? strategy : DownloadStrategyManager.getInstance().getCurrentStrategy());
    }

    @Override
    public void handlePrepareTask(IStrategy strategy) {
        mStrategy = strategy;
        try {
            // mRunning is set only once this preparation has succeeded.
            mHelper.onPrepare(strategy);
        } catch (Exception e) {
            onDownloadThreadError(ExceptionFactory.createDownloadException(3005, 0, e.getMessage(), e));
            return;
        }
        mRunning = true;
        mRunStartTime = System.currentTimeMillis();
        mRunStartSize = mSegmentMgr.getReceivedSize();
        // A length of 0 or more known from an earlier run skips the probe and goes straight to the
        // missing pieces.
        if (mSegmentMgr.getFileLength() >= 0) {
            startPieces();
            return;
        }
        final DownloadSyncBufferPool pool = mHelper.getBufferPool();
        PieceRunnable probe = new PieceRunnable(pool, null) {
            @Override
            public void run() {
                try {
                    // open(0, 0) sends "Range: bytes=0-0", which asks for the first byte only.
                    HttpURLConnection conn = open(0, 0);
                    long length = -1;
                    String range = conn.getHeaderField("Content-Range");
                    // Example: a 206 with Content-Range "bytes 0-0/52428800" gives a length of
                    // 52428800, the number after the last '/'.
                    if (mLastResponseCode == 206 && range != null && range.contains("/")) {
                        length = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    } else {
                        // Any other answer means ranges are not honoured; the length is then the
                        // Content-Length, -1 when the server sends none, and the file will be read
                        // in one piece.
                        length = conn.getContentLengthLong();
                        mRangeSupported = false;
                    }
                    // The probe's connection is dropped before its body is read.
                    resetHttpConn();
                    final long fileLength = length;
                    // The length and the piece plan are applied through the handler, after this
                    // thread has written mRangeSupported.
                    post(() -> {
                        mSegmentMgr.setFileLength(fileLength);
                        mHelper.onReceiveFileLength(fileLength, fileLength);
                        startPieces();
                    });
                } catch (Throwable e) {
                    fail(this, e);
                }
            }
        };
        launch(probe);
    }

    /** Cuts the missing parts into request-sized pieces and starts the strategy's threads on them. */
    private void startPieces() {
        if (!mRunning) {
            return;
        }
        final DownloadSyncBufferPool pool = mHelper.getBufferPool();
        final ConcurrentLinkedQueue<DownloadSegment> pieces = new ConcurrentLinkedQueue<>();
        long total = 0;
        // Without ranges or a known length, earlier progress is discarded, and one open-ended
        // piece (0, -1) streams the whole file.
        if (!mRangeSupported || mSegmentMgr.getFileLength() < 0) {
            mSegmentMgr.reset();
            pieces.add(new DownloadSegment(0, -1));
        } else {
            // Pieces are half-open [start, end). With a request size of 1048576 and one missing
            // range [0, 2621440), this yields [0,1048576), [1048576,2097152) and
            // [2097152,2621440), and total becomes 2621440.
            long request = mStrategy.getHttpRequestSize();
            for (DownloadSegment s : mSegmentMgr.getMissingSegments()) {
                total += s.end - s.start;
                for (long start = s.start; start < s.end; start += request) {
                    pieces.add(new DownloadSegment(start, Math.min(s.end, start + request)));
                }
            }
            // No missing bytes means the file is already whole, so the task completes without any
            // request.
            if (pieces.isEmpty()) {
                onDownloadComplete();
                return;
            }
        }
        // The thread count comes from the strategy and the bytes still missing; all threads share
        // one queue, so a thread that finds the queue empty simply ends.
        int threads = DownloadStrategyManager.getMultiThreadCount(total, mStrategy);
        for (int i = 0; i < threads; i++) {
            launch(new PieceRunnable(pool, pieces));
        }
    }

    private void launch(PieceRunnable runnable) {
        mRunnables.add(runnable);
        // The runnable is recorded before it is submitted, and its future is kept, so
        // stopRunnables can reach and cancel it even if it starts at once.
        runnable.mFuture = BaseDownloadRunnable.submitTask(runnable);
    }

    private void post(Runnable runnable) {
        // Without a handler, the work is dropped.
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    private void fail(PieceRunnable runnable, Throwable e) {
        // The connection is reset in every case, but the error is reported only if the runnable
        // was not stopped, so reads broken by stopRunnables raise no error.
        runnable.resetHttpConn();
        if (runnable.mIsRunning) {
            notifyDownloadError(e);
        }
    }

    private void stopRunnables() {
        for (PieceRunnable r : mRunnables) {
            // Besides setting the stop flag and cancelling, this closes the connection so that a
            // read in progress does not go on.
            r.notifyStop();
            r.cancel();
            r.resetHttpConn();
        }
        mRunnables.clear();
    }

    /** Ends the current run; returns whether one was running. */
    private boolean endRun() {
        stopRunnables();
        // Runnables are stopped even when no run is active; the return value tells the callers
        // whether this call ended a run, which keeps a result from being reported twice.
        if (!mRunning) {
            return false;
        }
        mRunning = false;
        // Example: a run started at 10000 ms and ended at 16500 ms adds 6500 to the duration.
        mDownloadDuration += System.currentTimeMillis() - mRunStartTime;
        mHelper.closeDownloadOutputStream();
        return true;
    }

    @Override
    public void handleReleaseTask() {
        endRun();
        clearAllMessage();
    }

    @Override
    public void handleStopTask() {
        if (endRun()) {
            // A pause is reported only when a run was really stopped.
            mHelper.onPause();
        }
    }

    @Override
    public void handleWriteData() {
        if (!mRunning) {
            return;
        }
        // A negative result ends the call without a progress or completion check.
        int written = mHelper.writeDataChunkIntoFile(0);
        if (written < 0) {
            return;
        }
        boolean complete = mSegmentMgr.isDownloadComplete();
        if (written > 0 || complete) {
            long received = mSegmentMgr.getReceivedSize();
            // The speed is in bytes per second for this run only: 3000000 received, with 1000000
            // at the start, over 4000 ms gives 500000; the floor of 1 ms prevents a division by
            // zero.
            long time = Math.max(1, System.currentTimeMillis() - mRunStartTime);
            mHelper.onProgressUpdate(received, mSegmentMgr.getFileLength(), (received - mRunStartSize) * 1000 / time);
        }
        if (complete) {
            onDownloadComplete();
        }
    }

    @Override
    public void handleResetTask() {
        endRun();
        // Clearing the segments, the counters and both files makes the next start download from
        // byte 0 with a fresh retry budget.
        mSegmentMgr.reset();
        mCompleted = false;
        mRetryCount = 0;
        mErrorCode = 0;
        new java.io.File(mDestFilePath).delete();
        mCfgFile.delete();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        long length = mSegmentMgr.getFileLength();
        // The byte count comes from the percentage, so 40 of a 2000000-byte file gives 800000,
        // with a speed of 0.
        mHelper.onProgressUpdate(length * percentage / 100, length, 0);
    }

    @Override
    public void onDownloadComplete() {
        // Completion counts only once, and only while a run is active; when endRun returns true it
        // has already stopped the threads and closed the stream.
        if (mCompleted || !endRun()) {
            return;
        }
        mCompleted = true;
        // Once the file is complete, the resume config file is no longer needed and is deleted.
        mCfgFile.delete();
        long received = mSegmentMgr.getReceivedSize();
        // The average speed spans all runs, received bytes over the total duration: 10000000 bytes
        // in 5000 ms gives 2000000 per second.
        mHelper.onComplete(received, mDownloadDuration, received * 1000 / Math.max(1, mDownloadDuration));
    }

    @Override
    public void onHijackError() {
        onDownloadThreadError(ExceptionFactory.createDownloadException(ExceptionFactory.ERROR_HTTP_STATUS,
                mLastResponseCode, "unexpected content", null));
    }

    @Override
    public void onDownloadThreadError(Throwable throwable) {
        // Only the first error of a run is handled; later errors from other threads find the run
        // already ended and return.
        if (!endRun()) {
            return;
        }
        int code;
        // The code is the exception's own code, ERROR_BAD_URL for a malformed URL or an illegal
        // argument, and ERROR_CONNECT for anything else, IO failures included.
        if (throwable instanceof BaseDownloadException) {
            code = ((BaseDownloadException) throwable).getErrorCode();
        } else if (throwable instanceof MalformedURLException || throwable instanceof IllegalArgumentException) {
            code = ExceptionFactory.ERROR_BAD_URL;
        } else {
            code = ExceptionFactory.ERROR_CONNECT;
        }
        // Only connection errors and 5xx statuses are retried, so a 404 fails at once.
        boolean retriable = code == ExceptionFactory.ERROR_CONNECT
                || (code == ExceptionFactory.ERROR_HTTP_STATUS && mLastResponseCode >= 500);
        if (retriable && mRetryCount < DownloadStrategyManager.getRetryCount()) {
            mRetryCount++;
            mHelper.onRetry(mRetryCount, mLastResponseCode);
            // The delay grows linearly: 500 ms before the first retry, 1000 ms before the second,
            // and so on, up to the manager's retry count.
            notifyRetry(500L * mRetryCount, mStrategy);
            return;
        }
        // Once the retries run out, the code is kept for getErrorCode, and the error is first
        // reported and then delivered.
        mErrorCode = code;
        mHelper.onErrorReport(throwable, code);
        mHelper.onError(mRetryCount, throwable, code);
    }

    /** Reads pieces from the queue into chunks; with no queue it is the length probe. */
    private class PieceRunnable extends BaseDownloadRunnable {
        private final DownloadSyncBufferPool mPool;
        /**
         * Null only for the length probe, which overrides run.
         */
        private final ConcurrentLinkedQueue<DownloadSegment> mPieces;

        PieceRunnable(DownloadSyncBufferPool pool, ConcurrentLinkedQueue<DownloadSegment> pieces) {
            mPool = pool;
            mPieces = pieces;
        }

        /** Opens a GET of bytes [start, end]; end below 0 asks for the whole file. */
        HttpURLConnection open(long start, long end) throws Exception {
            // Each call opens a new connection and keeps it in mHttpConn, which resetHttpConn
            // later drops.
            mHttpConn = (HttpURLConnection) new URL(mRequestUri).openConnection();
            mHttpConn.setInstanceFollowRedirects(true);
            mHttpConn.setConnectTimeout(15000);
            mHttpConn.setReadTimeout(15000);
            // HTTP ranges are inclusive, so callers pass end as the last byte; when end is below 0
            // no Range header is sent.
            if (end >= 0) {
                mHttpConn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            mLastResponseCode = mHttpConn.getResponseCode();
            // Any status of 400 or more becomes ERROR_HTTP_STATUS carrying that status, which
            // onDownloadThreadError retries only for 5xx.
            if (mLastResponseCode >= 400) {
                throw ExceptionFactory.createDownloadException(ExceptionFactory.ERROR_HTTP_STATUS,
                        mLastResponseCode, "http status " + mLastResponseCode, null);
            }
            return mHttpConn;
        }

        @Override
        public void run() {
            DownloadSegment piece;
            try {
                // Threads take pieces until the queue is empty or they are stopped, and each piece
                // gets its own request.
                while (mIsRunning && (piece = mPieces.poll()) != null) {
                    // The piece end is exclusive, so [0, 1048576) asks for bytes=0-1048575; an
                    // open-ended piece asks for the whole file.
                    InputStream in = open(piece.start, piece.end < 0 ? -1 : piece.end - 1).getInputStream();
                    long pos = piece.start;
                    while (mIsRunning && (piece.end < 0 || pos < piece.end)) {
                        DownloadSyncBufferPool.DataChunk chunk = mPool.obtainEmptyDataChunk();
                        int size = 0;
                        // A chunk is filled at most to its buffer size and never past the piece
                        // end, so with 16384 bytes left and a 65536-byte buffer, 16384 bytes are
                        // read.
                        int max = piece.end < 0 ? chunk.buffer.length
                                : (int) Math.min(chunk.buffer.length, piece.end - pos);
                        int n = 0;
                        // Reads repeat until the chunk is full or the stream reports its end with
                        // -1.
                        while (size < max && (n = in.read(chunk.buffer, size, max - size)) > 0) {
                            size += n;
                        }
                        if (size > 0) {
                            // The chunk records its half-open file range [pos, pos + size) for the
                            // writer.
                            chunk.start = pos;
                            chunk.end = pos + size;
                            pos += size;
                            mPool.commitFullDataChunk(chunk);
                            notifyWriteData();
                        } else {
                            // An unfilled chunk goes back to the pool as empty, so its buffer
                            // stays in use.
                            mPool.commitEmptyDataChunk(chunk);
                        }
                        if (n < 0) {
                            // For a bounded piece, an early end of the stream becomes an
                            // IOException, which is classified as a connection error and so can be
                            // retried.
                            if (piece.end >= 0) {
                                throw new IOException("stream ended at " + pos);
                            }
                            // For the open-ended piece, the end of the stream fixes the file
                            // length at the bytes read, and a write pass on the handler then
                            // checks for completion.
                            final long length = pos;
                            post(() -> {
                                mSegmentMgr.setFileLength(length);
                                handleWriteData();
                            });
                            break;
                        }
                    }
                    in.close();
                    resetHttpConn();
                }
            } catch (Throwable e) {
                fail(this, e);
            }
        }
    }
}
