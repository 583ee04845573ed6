/*
 * Supplied through SplitConfiguration. AabFramework uses startDownloadSplitInfo, while the APK
 * methods take a session id that cancelDownloadSync later uses to stop that session's downloads.
 */
package com.r2.diablo.middleware.core.splitdownload;

import java.util.List;

/**
 * Fetches split APKs (and the split info) for the split install service.
 */
public interface Downloader {
    boolean isValid();

    void startDownload(int sessionId, List<DownloadRequest> requests, DownloadCallback callback);

    void deferredDownload(int sessionId, List<DownloadRequest> requests, DownloadCallback callback, boolean usingMobileDataPermitted);

    long getDownloadSizeThresholdWhenUsingMobileData();

    boolean isDeferredDownloadOnlyWhenUsingWifiData();

    long calculateDownloadSize(List<DownloadRequest> requests, long totalBytes);

    void startDownloadSplitInfo(String url, ResponseCallBack callBack);

    boolean cancelDownloadSync(int sessionId);
}
