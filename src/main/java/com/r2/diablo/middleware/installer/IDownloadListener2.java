/*
 * Callbacks of a download task by its id; a failure carries only an error code and a reason.
 */
package com.r2.diablo.middleware.installer;

public interface IDownloadListener2 {
    void onPrepare(long taskId);

    void onCompleted(long taskId, boolean localExist);

    void onFailed(int errorCode, String reason);

    void onProgressChanged(long taskId, long currentSize, long totalSize);
}
