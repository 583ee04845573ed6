/*
 * Supplies the numbers that control how a download is split up; DownloadSyncBufferPool reads the
 * chunk size once, when it is built.
 */
package cn.uc.downloadlib.strategy;

/** How a task splits its download: threads, bytes per request and bytes per buffered chunk. */
public interface IStrategy {
    int getDownloadThreadCount();

    int getHttpRequestSize();

    int getDataChunkSize();
}
