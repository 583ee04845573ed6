/*
 * Receives a download's start, its byte progress so far, and its completion, cancellation or error
 * code and reason.
 */
package com.r2.diablo.middleware.core.splitdownload;

public interface DownloadCallback {
    void onStart();

    void onProgress(long currentSize);

    void onCompleted();

    void onCanceled();

    void onError(int errorCode, String reason);
}
