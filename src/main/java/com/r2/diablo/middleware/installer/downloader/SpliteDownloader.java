/*
 * Turns lists of DownloadRequest into parallel arrays of directory, file name and URL, hands them
 * to one shared GroupTaskDownloader, and passes its callbacks on to the caller's DownloadCallback.
 * Foreground downloads run at high priority and report start and outcome metrics through
 * SplitMonitor, once per task id. Deferred downloads run at low priority and report no metrics.
 * Both kinds set their own listener on the same group downloader just before starting. Split
 * metadata is fetched separately with a one-off asynchronous OkHttp request, and the response body
 * string is handed back.
 */
package com.r2.diablo.middleware.installer.downloader;

import androidx.annotation.NonNull;

import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.monitor.SplitMonitor;
import com.r2.diablo.middleware.core.splitdownload.DownloadCallback;
import com.r2.diablo.middleware.core.splitdownload.DownloadRequest;
import com.r2.diablo.middleware.core.splitdownload.Downloader;
import com.r2.diablo.middleware.core.splitdownload.ResponseCallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpliteDownloader implements Downloader {
    private static final String TAG = "Split:SplitDownloader";
    private final GroupTaskDownloader groupTaskDownloader = new GroupTaskDownloader();
    /**
     * Module names of the current startDownload batch, cleared and refilled on each call; the
     * outcome callbacks read it when committing metrics.
     */
    private final Set<String> moduleSet = new HashSet<>();
    // key为taskId
    private final HashMap<String, Boolean> moduleDownloadStatus = new HashMap<>();
    /**
     * Wall-clock milliseconds when the foreground download was submitted, reset to zero at the
     * start of each call; callbacks subtract it to get elapsed time.
     */
    private long start;
    private static final int LOW_PRIORITY = 0;
    private static final int HIGH_PRIORITY = 10;

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean cancelDownloadSync(int taskId) {
        // Suspends and deletes the task's queue, then reports success only if no parallel download
        // is still running; runningParallelCount is asked of the whole group downloader, not of
        // this task alone.
        groupTaskDownloader.suspendQueueDownload(taskId);
        groupTaskDownloader.deleteQueueDownloadFile(taskId);
        if (groupTaskDownloader.runningParallelCount() > 0) {
            SplitLog.e(TAG, "cancelDownloadSync: cancel failed....");
            return false;
        } else return true;
    }

    @Override
    public void deferredDownload(final int taskId, List<DownloadRequest> requests, final DownloadCallback
            callback, boolean wifiOnly) {
        // The deferred listener only passes events on to the caller and ignores taskKey, so
        // deferred downloads leave no monitor records.
        groupTaskDownloader.setExternalListenerCallBack(new GroupTaskDownloadCallBack() {
            @Override
            public void onProgress(long currentOffset) {
                callback.onProgress(currentOffset);
            }

            @Override
            public void onStarted() {
                callback.onStart();
            }


            @Override
            public void onCompleted(String taskKey) {
                callback.onCompleted();
                SplitLog.d(TAG, "onCompleted: ");
            }

            @Override
            public void onCanceled(String taskKey) {
                callback.onCanceled();
                SplitLog.d(TAG, "onCanceled: ");
            }

            @Override
            public void onError(String taskKey, int code, String cause) {
                callback.onError(code, cause);
            }
        });

        String[] urlArray = new String[requests.size()];
        String[] fileDirArray = new String[requests.size()];
        String[] fileNameArray = new String[requests.size()];
        // URLs starting with "assets" (a wider prefix match than startDownload uses) or
        // "native://" are skipped here; skipped entries leave trailing nulls in the arrays.
        int index = 0;
        for (DownloadRequest request : requests) {
            if (index == requests.size()) {
                break;
            }
            if (!request.getUrl().startsWith("assets") && !request.getUrl().startsWith("native://")) {
                fileDirArray[index] = request.getFileDir();
                fileNameArray[index] = request.getFileName();
                urlArray[index] = request.getUrl();
                index++;
            }
        }
        // 如果屏蔽掉资源文件会存在数组后面的url没初始化的情况，这种情况退出
        if (urlArray[0] == null) {
            callback.onCompleted();
            return;
        }
        // Arrays keep their full request count, so skipped entries leave trailing nulls; three
        // requests with one "assets" URL give arrays of length 3 whose last slot is null.
        groupTaskDownloader.startParallelDownload(taskId, fileDirArray, urlArray, fileNameArray, LOW_PRIORITY);
        SplitLog.d(TAG, "startDownload:......");
    }


    /**
     * 开始下载
     *
     * @param requests     下载参数
     * @param callback     下载回调
     */
    @Override
    public void startDownload(final int taskId, List<DownloadRequest> requests, final DownloadCallback
            callback) {
        SplitLog.d(TAG, "start download: " + "---------------" + requests);
        moduleSet.clear();
        start = 0;
        for (DownloadRequest request : requests) {
            moduleSet.add(request.getModuleName());
        }
        // Marks the task as not yet reported; the callbacks look it up by taskKey, so only the
        // first completion, cancel or error commits a DOWNLOAD metric, and later events are only
        // passed on.
        moduleDownloadStatus.put(String.valueOf(taskId), false);
        String[] urlArray = new String[requests.size()];
        String[] fileDirArray = new String[requests.size()];
        String[] fileNameArray = new String[requests.size()];
        // Committed before any URL is filtered, so a batch whose requests are all skipped still
        // records a download start.
        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD_START, true, 0, 0);
        groupTaskDownloader.setExternalListenerCallBack(new GroupTaskDownloadCallBack() {
            @Override
            public void onProgress(long currentOffset) {
                callback.onProgress(currentOffset);
                SplitLog.d(TAG, "onProgress: " + "---------------" + currentOffset + "B");
            }

            @Override
            public void onStarted() {
                callback.onStart();
                SplitLog.d(TAG, "onStarted: " + "---------------");
            }


            @Override
            public void onCompleted(String taskKey) {
                // The first terminal event for the task records success with the elapsed time
                // since start and then sets the flag so repeats are not counted.
                if (!moduleDownloadStatus.get(taskKey)) {
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, true, System
                            .currentTimeMillis() - start, 0, "okdl");
                    moduleDownloadStatus.put(taskKey, true);
                }
                callback.onCompleted();
                SplitLog.d(TAG, "onCompleted: " + "---------------");
            }

            @Override
            public void onCanceled(String taskKey) {
                if (!moduleDownloadStatus.get(taskKey)) {
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System
                            .currentTimeMillis() - start, -10, "okdl_" + "onCanceled");
                    moduleDownloadStatus.put(taskKey, true);
                }
                callback.onCanceled();
                SplitLog.d(TAG, "onCanceled: " + "---------------");
            }

            @Override
            public void onError(String taskKey, int error, String cause) {
                if (!moduleDownloadStatus.get(taskKey)) {
                    // Error -17 is recorded with code -10, the same code the cancel path uses,
                    // while the cause text is still kept in the label.
                    if (error == -17) {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System
                                .currentTimeMillis() - start, -10, "okdl_" + cause);
                    } else {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System
                                .currentTimeMillis() - start, error, "okdl_" + cause);
                    }
                    moduleDownloadStatus.put(taskKey, true);
                }
                callback.onError(error, cause);
                SplitLog.d(TAG, "onError: " + "---------------" + error + "----" + cause);
            }
        });
        int index = 0;
        for (DownloadRequest request : requests) {
            if (index == requests.size()) {
                break;
            }
            // 跳过assets和native资源
            if (request.getUrl().startsWith("assets://") || request.getUrl().startsWith("native://")) {
                continue;
            }
            fileDirArray[index] = request.getFileDir();
            fileNameArray[index] = request.getFileName();
            urlArray[index] = request.getUrl();
            index++;
        }
        // 如果屏蔽掉资源文件会存在数组后面的url没初始化的情况，这种情况退出
        if (urlArray[0] == null) {
            callback.onCompleted();
            return;
        }
        // Set just before submission, so the elapsed time excludes array building; the all-skipped
        // path returns earlier and leaves start at 0.
        start = System.currentTimeMillis();
        groupTaskDownloader.startParallelDownload(taskId, fileDirArray, urlArray, fileNameArray, HIGH_PRIORITY);
        SplitLog.d(TAG, "startDownload:......");
    }


    /**
     * 开始下载data,这里与splitDownload不同，这里传入url和回调接口
     *
     * @param url
     * @param downloadCallback 下载响应回调
     */
    @Override
    public void startDownloadSplitInfo(String url, final ResponseCallBack downloadCallback) {
        // A new client per call with no cache and no retry on connection failure, so a failed
        // connection goes straight to onFailure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .cache(null)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and the callbacks run later on an OkHttp worker thread rather
        // than the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadCallback.onError(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 with a body counts as success; other codes such as 404 go to
                // onError with the HTTP code and message, while transport failures use -1.
                if (response.code() == 200 && response.body() != null) {
                    downloadCallback.onCompleted(response.body().string());
                } else {
                    downloadCallback.onError(response.code(), response.message());
                }
            }
        });
    }


    @Override
    public boolean isDeferredDownloadOnlyWhenUsingWifiData() {
        // Tells the framework that deferred downloads should run only on Wi-Fi.
        return true;
    }

    @Override
    public long calculateDownloadSize(@NonNull List<DownloadRequest> downloadRequests, long downloadSize) {
        // Returns the supplied size unchanged; the request list is not inspected.
        return downloadSize;
    }

    @Override
    public long getDownloadSizeThresholdWhenUsingMobileData() {
        // 100 * 1024 * 1024 is 104,857,600 bytes, the mobile-data size threshold.
        return 100 * 1024 * 1024;
    }
}
