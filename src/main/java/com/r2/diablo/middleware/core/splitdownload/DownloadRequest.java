/*
 * Immutable value handed to Downloader.startDownload and deferredDownload, one for each split APK.
 */
package com.r2.diablo.middleware.core.splitdownload;

/**
 * One split APK to fetch: from url into fileDir/fileName.
 */
public final class DownloadRequest {
    private final String url;
    private final String fileDir;
    private final String fileName;
    /**
     * moduleName ties the file back to its split. size is stored exactly as the caller gives it
     * and is not checked here.
     */
    private final String moduleName;
    private final long size;

    public DownloadRequest(String url, String fileDir, String fileName, String moduleName, long size) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.moduleName = moduleName;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public long getSize() {
        return size;
    }
}
