/*
 * Downloads split module files for numbered sessions through the download manager that
 * DownloadUtil returns for urlProxy, and reports each session's progress and outcome to a
 * DownloadCallback and to SplitMonitor. startDownload and deferredDownload build a group callback,
 * then run handleDownload for each non-local request; each task writes to a "_temp" file that is
 * renamed to the target name when it finishes. The task ids, listener, progress map and cancel
 * listener for a session live in concurrent maps keyed by the session id. The shared listener
 * reports completion only after queuing has ended and the session's task list is empty.
 * cancelDownloadSync releases a session's tasks and clears its state, and startDownloadSplitInfo
 * fetches a text body over HTTP with OkHttp.
 */
package com.r2.diablo.middleware.installer;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.uc.downloadlib.IUCDownloadManager;
import cn.uc.downloadlib.download.DownloadTask;
import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.downloader.DownloadUtil;
import com.r2.diablo.base.downloader.core.URLProxy;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.middleware.core.monitor.SplitMonitor;
import com.r2.diablo.middleware.core.splitdownload.DownloadCallback;
import com.r2.diablo.middleware.core.splitdownload.DownloadRequest;
import com.r2.diablo.middleware.core.splitdownload.Downloader;
import com.r2.diablo.middleware.core.splitdownload.ResponseCallBack;
import com.r2.diablo.middleware.installer.downloader.GroupTaskDownloadCallBack;
import com.r2.diablo.middleware.installer.downloader.OnBunchCancelListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NGSplitDownloader implements Downloader {

    private final static String TAG = "Split:SplitDownloader";

    /**
     * Passed to DownloadUtil.getDownloader on every manager lookup; the no-argument constructor
     * installs a proxy that returns each URL unchanged.
     */
    private URLProxy urlProxy;
    private final static int HIGH_PRIORITY = 10;
    private final static int LOW_PRIORITY = 0;

    /**
     * Module names from the most recent startDownload request list, including local ones, shared
     * by all sessions and sent with every SplitMonitor commit.
     */
    private final Set<String> moduleSet = new HashSet<>();
    /**
     * Keyed by the session id as a string: false while no outcome is recorded, set to true by the
     * first completion, cancel or error, so SplitMonitor gets one DOWNLOAD commit per session.
     */
    private final Map<String, Boolean> moduleDownloadStatus = new ConcurrentHashMap<>();

    /**
     * One listener per session, created on first use by getDownloadListenerBySessionId and shared
     * by all of that session's tasks.
     */
    private Map<Integer, IDownloadListener2> sessionWithDownloadListenerMap = new ConcurrentHashMap<>();

    /**
     * Session id widened to long, mapped to the ids of its tasks that are not yet released; the
     * lists are synchronized because task callbacks and cancellation change them.
     */
    private Map<Long, List<Long>> downloadingTaskId = new ConcurrentHashMap<>();

    /**
     * Sessions whose requests are still being queued; they are not reported complete until
     * queuing ends.
     */
    private final Set<Integer> queuingSessions = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    /**
     * Session id mapped to task id and that task's latest downloaded byte count, summed for group
     * progress.
     */
    private Map<Integer, Map<Long, Long>> sessionWithCurrentOffsetMap = new ConcurrentHashMap<>();
    /**
     * Installed only after all of a session's requests were queued successfully; removed on
     * failure, completion or cancellation.
     */
    private Map<Integer, OnBunchCancelListener> sessionWithOnBunchCancelListenerMap = new ConcurrentHashMap<>();
    /**
     * Wall-clock start in milliseconds, used for the durations sent to SplitMonitor; startDownload
     * resets it to 0 and sets it after queuing, and deferredDownload leaves it as is.
     */
    private long start;

    public NGSplitDownloader() {
        this.urlProxy = getUrLProxy();
    }

    /**
     * Identity proxy: getURL returns the URL it receives.
     */
    private URLProxy getUrLProxy() {
        return new URLProxy() {
            @Override
            public URL getURL(URL originUrl) {
                return originUrl;
            }
        };
    }

    public NGSplitDownloader(URLProxy urlProxy) {
        this.urlProxy = urlProxy;
    }

    /**
     * Releases the task first, so it leaves the session list, and then maps known codes to a fixed
     * message; the reason argument is not passed on, and unmapped codes send an empty message.
     * Example: 10009 gives "download url is invalid", and 404 gives "".
     */
    private void downloadFailed(final long handler, final long taskId, int errorCode, final String reason, final IDownloadListener2 downloadListener) {
        releaseDownloadingTask(handler, taskId);
        String err = "";
        switch (errorCode) {
            case -10000:
            case -10001:
                err = "the completed download file is invalid";
                break;
            case 10001:
                err = "download manager is not running";
                break;
            case 10003:
                err = "download file task is existed";
                break;
            case 10004:
                err = "release download task error";
                break;
            case 10007:
                err = "download tasks size is great than Maximum";
                break;
            case 10008:
                err = "download task param is invalid";
                break;
            case 10009:
                err = "download url is invalid";
                break;
        }
        downloadListener.onFailed(errorCode, err);
    }

    /**
     * Returns the session's existing listener if there is one, so a later call for the same
     * session keeps the group callback captured first.
     */
    private IDownloadListener2 getDownloadListenerBySessionId(int sessionId, final GroupTaskDownloadCallBack groupTaskDownloadCallBack) {
        if (sessionWithDownloadListenerMap.containsKey(sessionId)) return sessionWithDownloadListenerMap.get(sessionId);

        sessionWithDownloadListenerMap.put(sessionId, new IDownloadListener2() {

            @Override
            public void onPrepare(long taskId) {
                groupTaskDownloadCallBack.onStarted();
            }

            @Override
            public synchronized void onCompleted(long taskId, boolean localExist) {
                // the group is complete once no task of the session is still downloading, no
                // request is still being queued and no outcome has been reported yet
                if (Boolean.FALSE.equals(moduleDownloadStatus.get(String.valueOf(sessionId))) && !queuingSessions.contains(sessionId)
                        && (downloadingTaskId.get((long) sessionId) == null || (downloadingTaskId.containsKey((long) sessionId) && downloadingTaskId.get((long) sessionId).size() == 0))) {
                    groupTaskDownloadCallBack.onCompleted(String.valueOf(sessionId));
                    Log.d(TAG, "onCompleted:: ----------");
                    // The group callback has already set the session's status to true, so a
                    // repeated call, such as the -1 call at the end of startDownload, does
                    // nothing.
                    sessionWithDownloadListenerMap.remove(sessionId);
                    sessionWithOnBunchCancelListenerMap.remove(sessionId);
                    sessionWithCurrentOffsetMap.remove(sessionId);
                }
            }

            @Override
            public void onFailed(int errorCode, String reason) {
                sessionWithOnBunchCancelListenerMap.remove(sessionId);
                groupTaskDownloadCallBack.onError(String.valueOf(sessionId), errorCode, reason);
            }

            @Override
            public void onProgressChanged(long taskId, long currentSize, long totalSize) {
                // Guards the percentage in the log line below, which would divide by zero.
                if (totalSize == 0) {
                    return;
                }
                Log.d(TAG, taskId + "  progress: " + currentSize * 100 / totalSize + "%");
                // Each session keeps its own map, and a finished task keeps its last count there,
                // so the sum below covers only this session's tasks and does not drop.
                if (!sessionWithCurrentOffsetMap.containsKey(sessionId)) sessionWithCurrentOffsetMap.put(sessionId,new ConcurrentHashMap<Long, Long>());
                Long offsetAll = 0L;
                Map<Long, Long> longLongMap = sessionWithCurrentOffsetMap.get(sessionId);
                if (longLongMap != null) longLongMap.put(taskId, currentSize);
                if (longLongMap != null && !longLongMap.isEmpty()) {
                    for (Long offset : longLongMap.values()) {
                        offsetAll += offset;
                    }
                }
                // Example: task 1 at 300 bytes and task 2 at 500 bytes give onProgress(800).
                groupTaskDownloadCallBack.onProgress(offsetAll);
            }

        });
        return sessionWithDownloadListenerMap.get(sessionId);
    }

    /**
     * The task is released before onCompleted so that the last task no longer counts itself, which
     * lets the empty-list check pass.
     */
    private void downloadComplete(final long handler, final long taskId, boolean localExist, File targetApk, final IDownloadListener2 downloadListener) {
        releaseDownloadingTask(handler, taskId);
        downloadListener.onCompleted(taskId, localExist);
    }

    /**
     * handler is the session id. Returns true once the task is created, even when starting it
     * fails; that failure is reported through downloadFailed. Returns false only when creation
     * fails.
     */
    private boolean handleDownload(final long handler, String downloadUrl, String fileDir, final String fileName, long fileSize,
                                   final IDownloadListener2 downloadListener) {
        final long time = SystemClock.uptimeMillis();
        L.d("Upgrade start download, info=" + downloadUrl);
        // 设置下载地址
        File downloadDirectory = new File(fileDir);
        final File targetApk = new File(fileDir, fileName);
        L.d("Upgrade target apk file:" + targetApk.getPath());
        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }
        // Example: dir "/d/x" and name "a.apk" download to "/d/x/a.apk_temp", which becomes
        // "/d/x/a.apk" only after a complete download.
        final File tempFile = new File(targetApk.getParentFile(), targetApk.getName() + "_temp");
        // 如果文件存在, 删除
        tempFile.delete();
        final IUCDownloadManager manager = DownloadUtil.getDownloader(urlProxy);
        TaskParam taskParam = new TaskParam();
        final GetTaskId getTaskId = new GetTaskId();
        taskParam.mCreateMode = Constant.CreateTaskMode.NEW_TASK.ordinal();
        String downloadPath = tempFile.getAbsolutePath();
        // Splits the temp path after its last slash: for "/data/x/a.apk_temp" splitPos is 8, which
        // gives mFilePath "/data/x/" and mFileName "a.apk_temp".
        int splitPos = downloadPath.lastIndexOf("/") + 1;
        taskParam.mFilePath = downloadPath.substring(0, splitPos);
        taskParam.mFileName = downloadPath.substring(splitPos);
        taskParam.mUrl = downloadUrl;
        TaskParamExtra extra = new TaskParamExtra();
        extra.contentType = 10000;
        extra.fileSize = fileSize;
        taskParam.mExtra = extra;
        // Each callback reads the task id from getTaskId, which createTask fills before the task
        // starts.
        taskParam.mTaskStateEvent = new ITaskStateEvent() {
            @Override
            public void onPrepare() {
                // 准备
            }

            @Override
            public void onReceiveFileLength(long i, long l) {
                // 回调文件长度
            }

            @Override
            public void onComplete(long length, long l2,
                                   long costTs) {
                // 完成, 回调apk完成
                long taskId = getTaskId.getTaskId();
                if(tempFile.exists() && tempFile.isFile()) {
                    // The codes -10000 and -10001 are produced only here and map to the "invalid
                    // file" message in downloadFailed.
                    if (!tempFile.renameTo(targetApk)) {
                        // 文件重命名失败
                        downloadFailed(handler, taskId, -10001, "complete rename fail", downloadListener);
                    } else {
                        downloadComplete(handler, taskId, false, targetApk,
                                downloadListener);
                    }
                } else {
                    // 文件不存在
                    downloadFailed(handler, taskId, -10000, "complete file not exist", downloadListener);
                }
            }

            @Override
            public void onProgressUpdate(long downloadedLength, long
                    length, long costTs) {
                // 更新进度
                long taskId = getTaskId.getTaskId();
                // Forwards raw byte counts; the session listener keeps them per task and sums
                // them.
                downloadListener.onProgressChanged(taskId, downloadedLength, length);
            }

            @Override
            public void onPause() {
                // 暂停
            }

            @Override
            public void onError(long length, Throwable e, int retryCount) {
                // 错误回调
                long taskId = getTaskId.getTaskId();
                TaskInfo taskInfo = new TaskInfo();
                // When getTaskInfo returns 10000, the value createTask and startTask are checked
                // against, the task's own error code is reported; otherwise the getTaskInfo result
                // is reported as the code.
                int result = manager.getTaskInfo(taskId, taskInfo);
                manager.releaseTask(taskId);
                if (result == 10000) {
                    downloadFailed(handler, taskId, taskInfo.mErrorCode, e.getMessage(), downloadListener);
                } else {
                    downloadFailed(handler, taskId, result, "ucdownload error", downloadListener);
                }
            }

            @Override
            public void onRetry(int nCount, int retryCount) {
                // 重试
            }
        };
        // Fills getTaskId with the new task's id; the id is read again below and in every state
        // callback.
        int result = manager.createTask(taskParam, getTaskId);
        if (result == 10000) {
            long taskId = getTaskId.getTaskId();
            // Running task ids are kept per session, with the session id widened to long; the
            // group counts as complete once this list is empty. The id is added before the task
            // starts so a task that finishes at once is still found and removed.
            if (!downloadingTaskId.containsKey(handler)) {
                downloadingTaskId.put(handler, Collections.synchronizedList(new ArrayList<Long>()));
            }
            downloadingTaskId.get(handler).add(taskId);
            int backResult = manager.startTask(taskId);
            // A task that fails to start is released, which also removes it from the session list,
            // and is reported as a failure with startTask's code.
            if (backResult != 10000) {
                manager.releaseTask(taskId);
                downloadFailed(handler, taskId, backResult, "start download task error", downloadListener);
            }
            L.d("Upgrade start download task cost:" + (SystemClock.uptimeMillis() - time));
            return true;
        }
        // The failure is reported with whatever id getTaskId holds after the failed createTask.
        downloadFailed(handler, getTaskId.getTaskId(), result, "create download task error", downloadListener);
        return false;
    }

    @Override
    public boolean isValid() {
        IUCDownloadManager manager = DownloadUtil.getDownloader(urlProxy);
        List<DownloadTask> downloadingTask = manager.getAllDownloadTask();
        if (downloadingTask != null && downloadingTask.size() < 4) {
            return true;
        }
        return false;
    }

    @Override
    public void startDownload(final int sessionId, @NonNull List<DownloadRequest> requests, @NonNull final DownloadCallback callback) {
        SplitLog.d(TAG, "start download: ---------------" + requests);
        moduleSet.clear();
        start = 0;
        for (DownloadRequest downloadRequest : requests) {
            moduleSet.add(downloadRequest.getModuleName());
        }
        moduleDownloadStatus.put(String.valueOf(sessionId), false);
        // The arrays are filled only at index i, which advances only for downloaded requests, so
        // urls[0] stays null when no request reached handleDownload.
        String[] urls = new String[requests.size()];
        String[] paths = new String[requests.size()];
        String[] names = new String[requests.size()];
        long[] sizes = new long[requests.size()];
        GroupTaskDownloadCallBack groupTaskDownloadCallBack = new GroupTaskDownloadCallBack() {
            @Override
            public void onCompleted(String sessionId) {
                // Only the first outcome is committed, with the module set and the elapsed time
                // since start; callback.onCompleted is still forwarded on every call.
                if (moduleDownloadStatus.containsKey(sessionId) && !moduleDownloadStatus.get(sessionId)) {
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, true, System.currentTimeMillis() - start, 0,"extdl");
                    moduleDownloadStatus.put(sessionId, true);
                }
                callback.onCompleted();
                SplitLog.d(TAG, "onCompleted: ---------------");
            }

            @Override
            public void onProgress(long offset) {
                callback.onProgress(offset);
                SplitLog.d(TAG, "onProgress: ---------------" + offset + "B");
            }

            @Override
            public void onStarted() {
                callback.onStart();
                SplitLog.d(TAG, "onStarted: ---------------");
            }

            @Override
            public void onCanceled(String sessionId) {
                if (moduleDownloadStatus.containsKey(sessionId) && !moduleDownloadStatus.get(sessionId)) {
                    // Cancellation is recorded as a failed DOWNLOAD with code -10.
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start, -10,"extdl_onCanceled");
                    moduleDownloadStatus.put(sessionId, true);
                }
                callback.onCanceled();
                SplitLog.d(TAG, "onCanceled: ---------------");
            }

            @Override
            public void onError(String sessionId, int errorCode, String reason) {
                // Each failed task forwards onError to the callback, but only the first one is
                // committed; code -17 is committed as -10, and other codes are committed
                // unchanged.
                if (!moduleDownloadStatus.get(sessionId)) {
                    if (errorCode == -17) {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start,
                                -10, "extdl_" + reason);
                    } else {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start,
                                errorCode, "extdl_" + reason);
                    }
                    moduleDownloadStatus.put(sessionId, true);
                }
                callback.onError(errorCode, reason);
                SplitLog.d(TAG, "onError: ---------------" + errorCode + "----" + reason);
            }
        };
        int i = 0;
        boolean result = false;
        // Marked before the first task is created, so tasks that finish while others are still
        // being created do not report the group early.
        queuingSessions.add(sessionId);
        for (DownloadRequest request : requests) {
            if (i == requests.size()) {
                break;
            }
            // Requests served from assets or native storage are skipped and do not advance i.
            if (request.getUrl().startsWith("assets://") || request.getUrl().startsWith("native://")) continue;

            paths[i] = request.getFileDir();
            names[i] = request.getFileName();
            urls[i] = request.getUrl();
            sizes[i] = request.getSize();
            result = handleDownload(sessionId, urls[i], paths[i], names[i], sizes[i], getDownloadListenerBySessionId(sessionId, groupTaskDownloadCallBack));
            // Stops at the first task that fails to be created; tasks already started keep running
            // under the session.
            if (!result) {
                break;
            }
            i++;
        }

        queuingSessions.remove(sessionId);
        if (urls[0] == null) {
            callback.onCompleted();
            return;
        }
        // result is true only when the last handleDownload call created its task, because the loop
        // breaks on the first failure.
        if (result) {
            setupOnBunchCancelListenerBySessionId(sessionId, groupTaskDownloadCallBack);
            start = System.currentTimeMillis();
            SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD_START, true, 0, 0);
        }
        // tasks that finished while requests were still being queued complete the session here
        IDownloadListener2 listener = sessionWithDownloadListenerMap.get(sessionId);
        if (listener != null) {
            listener.onCompleted(-1L, false);
        }
    }

    @Override
    public void deferredDownload(int sessionId, @NonNull List<DownloadRequest> downloadRequests, @NonNull final DownloadCallback downloadCallback, boolean b) {
        String[] urls = new String[downloadRequests.size()];
        String[] paths = new String[downloadRequests.size()];
        String[] names = new String[downloadRequests.size()];
        long[] sizes = new long[downloadRequests.size()];
        moduleDownloadStatus.put(String.valueOf(sessionId), false);
        GroupTaskDownloadCallBack groupTaskDownloadCallBack = new GroupTaskDownloadCallBack() {
            @Override
            public void onCompleted(String sessionId) {
                if (!moduleDownloadStatus.get(sessionId)) {
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, true, System.currentTimeMillis() - start, 0);
                    moduleDownloadStatus.put(sessionId, true);
                }
                downloadCallback.onCompleted();
                SplitLog.d(TAG, "onCompleted: ---------------");
            }

            @Override
            public void onProgress(long offset) {
                downloadCallback.onProgress(offset);
                SplitLog.d(TAG, "onProgress: ---------------" + offset + "B");
            }

            @Override
            public void onStarted() {
                downloadCallback.onStart();
                SplitLog.d(TAG, "onStarted: ---------------");
            }

            @Override
            public void onCanceled(String sessionId) {
                if (!moduleDownloadStatus.get(sessionId)) {
                    SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start, -10, "onCanceled");
                    moduleDownloadStatus.put(sessionId, true);
                }
                downloadCallback.onCanceled();
                SplitLog.d(TAG, "onCanceled: ---------------");
            }

            @Override
            public void onError(String sessionId, int errorCode, String reason) {
                if (!moduleDownloadStatus.get(sessionId)) {
                    if (errorCode == -17) {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start, -10, reason);
                    } else {
                        SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD, false, System.currentTimeMillis() - start, errorCode, reason);
                    }
                    moduleDownloadStatus.put(sessionId, true);
                }
                downloadCallback.onError(errorCode, reason);
                SplitLog.d(TAG, "onError: ---------------" + errorCode + "----" + reason);
            }
        };
        int i = 0;
        boolean result = false;
        queuingSessions.add(sessionId);
        for (DownloadRequest request :downloadRequests) {
            if (i == downloadRequests.size()) {
                break;
            }
            if (request.getUrl().startsWith("assets") || request.getUrl().startsWith("native://")) continue;

            paths[i] = request.getFileDir();
            names[i] = request.getFileName();
            urls[i] = request.getUrl();
            sizes[i] = request.getSize();
            result = handleDownload(sessionId, urls[i], paths[i], names[i], sizes[i], getDownloadListenerBySessionId(sessionId, groupTaskDownloadCallBack));
            if (!result) {
                break;
            }
            i++;
        }

        queuingSessions.remove(sessionId);
        if (urls[0] == null) {
            downloadCallback.onCompleted();
            return;
        }
        if (result) {
            setupOnBunchCancelListenerBySessionId(sessionId, groupTaskDownloadCallBack);
            SplitMonitor.commit(moduleSet, SplitMonitor.State.DOWNLOAD_START, true, 0, 0);
            SplitLog.d(TAG, "startDownload:......");
        }
        IDownloadListener2 listener = sessionWithDownloadListenerMap.get(sessionId);
        if (listener != null) {
            listener.onCompleted(-1L, false);
        }
    }

    @Override
    public long getDownloadSizeThresholdWhenUsingMobileData() {
        // 10 MiB, which is 10,485,760 bytes.
        return 10 * 1024 * 1024;
    }

    @Override
    public boolean isDeferredDownloadOnlyWhenUsingWifiData() {
        return false;
    }

    @Override
    public long calculateDownloadSize(@NonNull List<DownloadRequest> requests, long sizeInWiFi) {
        // Returns the Wi-Fi size unchanged and does not read the requests.
        return sizeInWiFi;
    }

    @Override
    public void startDownloadSplitInfo(String url, ResponseCallBack downloadCallback) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(false).cache(null);
        final OkHttpClient okHttpClient = httpBuilder.build();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are reported as code -1 with the exception text.
                downloadCallback.onError(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 with a body counts as success, and the whole body is read as a
                // string; any other status goes to onError with that status and its message.
                if (response.code() == 200 && response.body() != null) {
                    downloadCallback.onCompleted(response.body().string());
                } else {
                    downloadCallback.onError(response.code(), response.message());

                }
            }
        });
    }

    @Override
    public boolean cancelDownloadSync(int sessionId) {
        boolean canceled = true;
        if (downloadingTaskId.containsKey((long) sessionId)) {
            // iterate over a copy, releasing a task removes it from the session list
            for (Long taskId : new ArrayList<>(downloadingTaskId.get((long) sessionId))) {
                releaseDownloadingTask(sessionId, taskId);
                canceled = false;
            }
        }

        if (sessionWithOnBunchCancelListenerMap.containsKey(sessionId)) {
            if (canceled) {
                sessionWithOnBunchCancelListenerMap.get(sessionId).onSuccess();
            } else {
                sessionWithOnBunchCancelListenerMap.get(sessionId).onLogCanceled();
            }
            sessionWithOnBunchCancelListenerMap.remove(sessionId);
        }

        if (sessionWithDownloadListenerMap.containsKey(sessionId)) {
            sessionWithDownloadListenerMap.remove(sessionId);
        }

        // Drops the session's task list and progress map; the status entry in moduleDownloadStatus
        // is kept.
        downloadingTaskId.remove((long) sessionId);
        sessionWithCurrentOffsetMap.remove(sessionId);
        return false;
    }

    /**
     * The first listener installed for a session is kept, and all three of its callbacks report
     * the session as canceled.
     */
    private void setupOnBunchCancelListenerBySessionId(final int sessionId, final GroupTaskDownloadCallBack groupTaskDownloadCallBack) {
        if (sessionWithOnBunchCancelListenerMap.containsKey(sessionId)) return;

        sessionWithOnBunchCancelListenerMap.put(sessionId, new OnBunchCancelListener() {
            @Override
            public void onSuccess() {
                groupTaskDownloadCallBack.onCanceled(String.valueOf(sessionId));
            }

            @Override
            public void onFailure() {
                groupTaskDownloadCallBack.onCanceled(String.valueOf(sessionId));
            }

            @Override
            public void onLogCanceled() {
                groupTaskDownloadCallBack.onCanceled(String.valueOf(sessionId));
            }
        });
    }

    /**
     * handler is the session id; this stops and releases the task and removes it from that
     * session's list.
     */
    private void releaseDownloadingTask(long handler, long taskId) {
        IUCDownloadManager manager = DownloadUtil.getDownloader(urlProxy);
        // The task is stopped and released before its id is removed from the session list, so an
        // onCompleted check done after this no longer counts it.
        manager.stopTask(taskId);
        manager.releaseTask(taskId);
        if (downloadingTaskId.containsKey(handler)) {
            // The long taskId is boxed to Long, so List.remove(Object) removes by value and not by
            // index.
            downloadingTaskId.get(handler).remove(taskId);
        }
        L.w("Upgrade release downloading task:" + taskId);
    }
}
