/*
 * Group download events: the start, summed byte progress, and one end by key, as completed,
 * canceled or error.
 */
package com.r2.diablo.middleware.installer.downloader;

public interface GroupTaskDownloadCallBack {
    void onCompleted(String taskKey);

    void onProgress(long offset);

    void onStarted();

    void onCanceled(String taskKey);

    void onError(String taskKey, int errorCode, String reason);
}
