/*
 * Callbacks through which GlobalDownloadListenerManager reports a task's lifecycle, from prepare
 * through file length, progress, retry and error to complete or pause.
 */
package cn.uc.downloadlib.listener;

/** A task's state changes, called on the file IO looper. */
public interface ITaskStateEvent {
    void onPrepare();

    void onReceiveFileLength(long fileLength, long contentLength);

    void onProgressUpdate(long receivedSize, long fileSize, long speedBs);

    void onComplete(long receivedSize, long downloadTime, long avgSpeed);

    void onPause();

    void onError(long retryCount, Throwable throwable, int errorCode);

    void onRetry(int retryCount, int responseCode);
}
