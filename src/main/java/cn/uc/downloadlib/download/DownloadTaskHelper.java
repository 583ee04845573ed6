/*
 * Writes downloaded data for one bound DownloadTask and forwards its events. bindTask must run
 * first, then onPrepare, which builds the buffer pool and output stream. Only after that can
 * writeDataChunkIntoFile drain filled chunks, sort them by start offset, seek and write each one,
 * and record its range in the segment manager. writeDataChunkIntoFile also returns emptied chunks
 * to the pool and, for one config-file type, saves progress. The other on methods forward events
 * to GlobalDownloadListenerManager. Write failures become a BaseDownloadException from
 * ExceptionFactory that is handed to the task's onDownloadTaskError.
 */
package cn.uc.downloadlib.download;

import cn.uc.downloadlib.adapter.DownloadOutputStreamAdapter;
import cn.uc.downloadlib.common.DownloadCreator;
import cn.uc.downloadlib.common.DownloadStat;
import cn.uc.downloadlib.common.NGLog;
import cn.uc.downloadlib.exception.BaseDownloadException;
import cn.uc.downloadlib.exception.ExceptionFactory;
import cn.uc.downloadlib.listener.GlobalDownloadListenerManager;
import cn.uc.downloadlib.logic.DownloadCfgFile;
import cn.uc.downloadlib.logic.DownloadSegment;
import cn.uc.downloadlib.logic.DownloadSegmentMgr;
import cn.uc.downloadlib.logic.DownloadSyncBufferPool;
import cn.uc.downloadlib.logic.DownloadSyncBufferPool.DataChunk;
import cn.uc.downloadlib.logic.StorageManager;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.strategy.IStrategy;
import cn.uc.downloadlib.stream.IDownloadFileOutputStream;
import cn.uc.downloadlib.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadTaskHelper {

    public static final NGLog L = NGLog.createNGLog(DownloadTaskHelper.class.getName());
    /**
     * This is set only through bindTask, and onPrepare throws if it is still null.
     */
    private DownloadTask mDownloadTask;
    /**
     * This is reset in each onPrepare, so a saved duration adds only the time of the current
     * session to the stored total.
     */
    private long mTaskStartTime;
    private String mDestFilePath;
    private DownloadSyncBufferPool mBufferPool;
    private DownloadOutputStreamAdapter mOutputStreamAdapter;

    /**
     * The exception combines the library error code with the task's last HTTP response code, the
     * message and the cause.
     */
    private void notifyDownloadError(int errorCode, String msg, final Throwable throwable) {
        BaseDownloadException tt = ExceptionFactory
                .createDownloadException(errorCode, mDownloadTask.getLastResponseCode(), msg,
                        throwable);
        mDownloadTask.onDownloadTaskError(tt);
    }

    private void sortDataDunk(List<DataChunk> listDataChunks) {
        // 根据分片的起始位置，进行升序
        Collections.sort(listDataChunks, new Comparator<DataChunk>() {
            @Override
            public int compare(DataChunk o1, DataChunk o2) {
                // Long.compare avoids the overflow that subtracting two long offsets and casting
                // to int could cause. For example, starts 4096 and 0 sort to 0, 4096.
                return Long.compare(o1.start, o2.start);
            }
        });
    }

    public void bindTask(DownloadTask task) {
        this.mDownloadTask = task;
    }

    /**
     * A close failure is logged and swallowed. The field is nulled either way, so a second call
     * does nothing.
     */
    public void closeDownloadOutputStream() {
        if (mOutputStreamAdapter != null) {
            try {
                mOutputStreamAdapter.close();
            } catch (IOException e) {
                L.e(e);
            }
            mOutputStreamAdapter = null;
        }
    }

    public DownloadSyncBufferPool getBufferPool() {
        return mBufferPool;
    }

    public void onComplete(long totalReceivedSize, long downloadTime, long avgSpeed) {
        GlobalDownloadListenerManager.getInstance().dispatchOnComplete(mDownloadTask, totalReceivedSize,
                downloadTime, avgSpeed);
    }

    public void onError(long retryCount, Throwable throwable, int responseCode) {
        GlobalDownloadListenerManager.getInstance().dispatchOnError(mDownloadTask, retryCount, throwable, responseCode);
    }

    /**
     * For a BaseDownloadException, ErrorCode is always reported. ErrorMsg is added only for codes
     * 3005, 3003 and 2000, and redirectUrl only for 2000. Any other throwable reports both
     * ErrorCode and ErrorMsg. A null throwable falls to the else branch, where getMessage throws
     * NullPointerException.
     */
    public void onErrorReport(Throwable throwable, int responseCode) {
        if (throwable instanceof BaseDownloadException) {
            mDownloadTask
                    .reportStat(new DownloadStat.DownloadStatBean("ErrorCode", responseCode, false));
            if (responseCode == 3005
                    || responseCode == 3003 || responseCode == 2000) {
                mDownloadTask.reportStat(new DownloadStat.DownloadStatBean("ErrorMsg", throwable
                        .getMessage()));

                if (responseCode == 2000) {
                    mDownloadTask
                            .reportStat(new DownloadStat.DownloadStatBean("redirectUrl",
                                    mDownloadTask.getUrl().toString()));

                }
            }
        } else {
            mDownloadTask
                    .reportStat(new DownloadStat.DownloadStatBean("ErrorCode", responseCode, false));
            mDownloadTask
                    .reportStat(new DownloadStat.DownloadStatBean("ErrorMsg", throwable.getMessage
                            ()));
        }
    }

    public void onPause() {
        GlobalDownloadListenerManager.getInstance().dispatchOnPause(mDownloadTask);
    }

    public void onPrepare(IStrategy strategy) throws Exception {
        if (mDownloadTask == null) {
            throw new Exception("start task error,DownloadTaskHelper please bind DownloadTask");
        }

        if (mBufferPool != null) {
            mBufferPool = null;
        }

        // A fresh pool is built for every prepare, sized by the strategy passed in.
        mBufferPool = new DownloadSyncBufferPool(strategy);
        mDestFilePath = mDownloadTask.getDestFilePath();
        // If opening the destination stream fails, the exception propagates out of onPrepare and
        // no listener is told about prepare.
        IDownloadFileOutputStream os = DownloadCreator.createDownloadOutputStream(new File(mDestFilePath));
        mOutputStreamAdapter = new DownloadOutputStreamAdapter(mDownloadTask, os);

        mTaskStartTime = System.currentTimeMillis();
        GlobalDownloadListenerManager.getInstance().dispatchOnPrepare(mDownloadTask);
    }

    public void onProgressUpdate(long totalReceivedSize, long fileSize, long currentNetSpeedBs) {
        GlobalDownloadListenerManager.getInstance().dispatchOnProgressUpdate(mDownloadTask, totalReceivedSize,
                fileSize, currentNetSpeedBs);
    }

    public void onReceiveFileLength(long fileLength, long contentLength) {
        // The file is sized from the task's own getFileLength, not from the fileLength argument.
        FileUtil.setFileSpace(mDestFilePath, mDownloadTask.getFileLength());
        GlobalDownloadListenerManager.getInstance().dispatchOnReceiveFileLength(mDownloadTask, fileLength,
                contentLength);
    }

    public void onRetry(int retryCount, int responseCode) {
        GlobalDownloadListenerManager.getInstance().dispatchOnRetry(mDownloadTask, retryCount, responseCode);
    }

    /**
     * 获取网络数据，写入到本地文件
     *
     * @return 当前写入的字节数，出错时为 -1
     */
    public int writeDataChunkIntoFile(int writeDataCmdCount) {
        // A -1 return means an error has already been passed to the task. A 0 return can mean
        // either that no chunk was ready or that only the final chunk was written.
        List<DataChunk> dataChunks = null;
        int realFileWriteLength = 0;
        int singleChunkSize = 0;
        try {
            long startPerTime = System.currentTimeMillis();
            // When this list is empty, nothing is written, no stat is reported and the method
            // returns 0.
            dataChunks = mBufferPool.obtainFullDataChunks(writeDataCmdCount);

            if (!dataChunks.isEmpty()) {
                final int chunkSize = dataChunks.size();

                if (chunkSize > 1) {
                    // 仅当缓存数据块的数量大于1时，才需要进行排序操作
                    sortDataDunk(dataChunks);
                }

                final DownloadSegmentMgr downloadSegmentMgr = mDownloadTask.getDownloadSegmentMgr();
                // 遍历缓冲区中所有的数据，按照数据区间顺序将其写入文件
                while (!dataChunks.isEmpty()) {
                    // The head is taken and removed only after it has been written. If write
                    // throws, the failing chunk is still in the list, so the finally block returns
                    // it to the pool.
                    DataChunk dataChunk = dataChunks.get(0);
                    singleChunkSize = (int) dataChunk.size();
                    // Seeking to the chunk's own start places ranges that arrive out of order at
                    // the right file offset.
                    mOutputStreamAdapter.seek(dataChunk.start);
                    mOutputStreamAdapter.write(dataChunk.buffer, 0, singleChunkSize);
                    // 将本次写入的下载任务分段保存到分段管理器中
                    downloadSegmentMgr.addRecvSegment(new DownloadSegment(dataChunk.start,
                            dataChunk.end));
                    // Once the segments are complete, the chunk is neither returned to the pool
                    // nor counted. For example, with chunks of 1000 and 500 bytes where the second
                    // completes the file, the method returns 1000.
                    if (!downloadSegmentMgr.isDownloadComplete()) {
                        // 下载未完成，则需要回收该数据块，以便供后续新写入数据使用
                        mBufferPool.commitEmptyDataChunk(dataChunk);
                        realFileWriteLength += singleChunkSize;
                    }
                    dataChunks.remove(dataChunk);
                }

                if (L.isDebug()) {
                    long costTime = System.currentTimeMillis() - startPerTime;
                    L.d("writeDataChunkIntoFile - chunk size " + chunkSize + " length: "
                            + realFileWriteLength + " cost: " + costTime);
                }

                DownloadCfgFile downloadCfgFile = mDownloadTask.getCfgFile();
                if (mDownloadTask.getDownloadCfgFileType() == Constant.DownloadCfgFileType.NO_CFG_FILE) {
                    // 配置文件类型为 NO_CFG_FILE 时，将分段信息实时保存到配置文件中
                    downloadCfgFile.downloadDuration = mDownloadTask.getDownloadDuration() + (System
                                    .currentTimeMillis() - mTaskStartTime);
                    downloadCfgFile.lastRequestRangeOffset = downloadSegmentMgr.getLastSegmentOffset();
                    downloadCfgFile.downloadingSegments = downloadSegmentMgr
                            .getDownloadSegmets();
                    downloadCfgFile.saveCfgData();
                }
                long endPerTime = System.currentTimeMillis();
                // The reported duration covers the whole pass: obtaining, sorting and writing the
                // chunks, and saving the config file.
                mDownloadTask
                        .reportStat(new DownloadStat.DownloadStatBean("WriteFileDuration", endPerTime
                                - startPerTime, true));
            }
        } catch (Throwable e) {
            L.e(e);
            // For an IOException, free space in the destination's parent directory decides the
            // result. Too little space gives 3004, and the early return still runs the finally
            // block. Otherwise the error is 3005.
            if (e instanceof IOException) {
                // 检查文件系统的剩余可用空间是否足够写入
                if (!StorageManager
                        .verifySpaceBeforeWritingToFile(new File(mDestFilePath).getParent(),
                                StorageManager.SPACE_CHECK_SIZE)) {
                    L.e("Download#error *********StorageManager check that not enough free space in the filesystem");
                    notifyDownloadError(3004,
                            "not enough free space in the filesystem", e);
                    realFileWriteLength = -1;
                    return realFileWriteLength;
                }

                notifyDownloadError(3005, e.getMessage(), e);
                realFileWriteLength = -1;

            } else {
                // Any other throwable, including runtime errors, is reported as WriteFileError
                // with code 3001.
                mDownloadTask
                        .reportStat(new DownloadStat.DownloadStatBean("WriteFileError", e
                                .getMessage()));
                notifyDownloadError(3001, e.getMessage(), e);
                realFileWriteLength = -1;
            }
        } finally {
            // On success the list is already empty. After a failure, every chunk that was not
            // written goes back to the pool, so the pool does not run out of buffers.
            if (dataChunks != null) {
                for (DataChunk item : dataChunks) {
                    mBufferPool.commitEmptyDataChunk(item);
                }
                dataChunks.clear();
            }
        }

        return realFileWriteLength;
    }

    /**
     * This caps the bytes counted per read at downloadSize KB, and a downloadSize of 0 means no
     * cap. For example, downloadSize 8 and 10000 bytes gives 8192.
     */
    public int correctSpeed(final int downloadSize, int receiptPerReadTotalSize) {
        if (downloadSize != 0 && receiptPerReadTotalSize > downloadSize * 1024) {
            receiptPerReadTotalSize = downloadSize * 1024;
        }
        return receiptPerReadTotalSize;
    }
}
