/*
 * Downloads one upgrade APK at a time through the UC download manager. startDownload decides
 * whether a request may start, based on the build that is downloading and whether the user asked
 * for it. handleDownload then clears the target location and downloads into a _temp file next to
 * the APK. The download manager's callbacks hop to the UI thread to update the IDownloadListener
 * and, for user downloads only, an UpgradeNotification. On completion the temp file is renamed to
 * the APK. Every success or failure path calls releaseDownloadingTask, which clears
 * downloadingTaskId and downloadingBuild so that the next startDownload is not blocked.
 */
package com.r2.diablo.appbundle.upgrade;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.uc.downloadlib.IUCDownloadManager;
import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;

import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.UpgradeNotification;
import com.r2.diablo.appbundle.upgrade.util.UpgradeTechStat;
import com.r2.diablo.appbundle.upgrade.util.UpgradeUtil;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.downloader.DownloadUtil;
import com.r2.diablo.base.downloader.core.URLProxy;

import java.io.File;
import java.net.URL;

import alnevik.afu.core.utils.FileUtils;

/**
 * apk 下载器，同时只允许一个下载任务
 */
public class UpgradeApkDownloader {
    /**
     * Zero means no task is held. It is set only after startTask reports 10000 and is reset in
     * releaseDownloadingTask.
     */
    private long downloadingTaskId; // 当前下载中的任务id
    private UpgradeNotification mUpgradeNotification;
    /**
     * Shared by every callback to decide whether notifications are shown; a background download of
     * the same build is switched to a user download by startDownload.
     */
    private boolean isUserDownload;
    /**
     * The build id of the running download; non-empty means a download is active, and
     * startDownload uses it to block or skip repeated requests.
     */
    private String downloadingBuild;


    /**
     *
     * @param userAction 是否用户主动下载
     * @param downloadFile 下载完成的目标文件
     * @param downloadListener
     */
    private void downloadComplete(final boolean userAction, final File downloadFile, final IDownloadListener downloadListener) {
        // The work runs on the UI thread so that the listener and the notification are touched
        // from one thread; the task is released first, so the listener sees the downloader as
        // idle.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseDownloadingTask(downloadingTaskId);
                downloadListener.onCompleted(userAction);
                // The notification is created lazily, and only when the user started the download.
                if (userAction) {
                    if (null == mUpgradeNotification) {
                        mUpgradeNotification = new UpgradeNotification();
                    }
                    mUpgradeNotification.showComplete(downloadFile);
                }
            }
        });
    }

    /**
     * Unlike completion, this checks the shared isUserDownload field rather than a parameter, so
     * its value at the time the failure runs decides whether the error notification appears.
     */
    private void downloadFailed(final int errorCode, final String msg, final IDownloadListener downloadListener) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseDownloadingTask(downloadingTaskId);
                downloadListener.onFailed(errorCode, msg);
                if (isUserDownload){
                    if (null == mUpgradeNotification) {
                        mUpgradeNotification = new UpgradeNotification();
                    }
                    mUpgradeNotification.showError();
                }
            }
        });
    }

    /**
     * Callers go through startDownload, which has already checked that the URL is non-empty and
     * that no conflicting download is running.
     */
    private void handleDownload(final UpgradeInfo upgradeInfo, final IDownloadListener downloadListener) {
        long startDownloadTs = SystemClock.uptimeMillis();
        AfuLogger.d("Upgrade start download, info=" + upgradeInfo);

        String downloadUrl = upgradeInfo.getDownloadUrl();
        long apkSize = upgradeInfo.getSize();

        File dir =  UpgradeUtil.getDownloadDir(upgradeInfo);
        File apkFile = UpgradeUtil.getDownloadFile(upgradeInfo);

        AfuLogger.d("Upgrade target apk file:" + apkFile.getPath());
        // Any earlier APK and the whole download directory are removed and the directory is
        // recreated, so each download starts from empty files.
        apkFile.delete();

        FileUtils.deleteRecursively(dir);
        dir.mkdirs();// 创建目录

        // Data is written to a sibling _temp file and renamed only on success, so the final APK
        // path never holds a partial file.
        final File tempFile = new File(apkFile.getParentFile(), apkFile.getName() + "_temp");
        tempFile.delete();

        final IUCDownloadManager downloadManager = DownloadUtil.getDownloader(getUrLProxy());

        // A task still held from an earlier download is stopped and released before the new one is
        // created.
        if (downloadingTaskId > 0) {
            releaseDownloadingTask(downloadingTaskId);
        }
        TaskParam taskParam = new TaskParam();
        GetTaskId getTaskId = new GetTaskId();

        taskParam.mCreateMode = Constant.CreateTaskMode.NEW_TASK.ordinal();
        String tempPath = tempFile.getAbsolutePath();
        // The download manager takes the directory and the name separately; for example,
        // "/d/x/app.apk_temp" gives the path "/d/x/" with its trailing slash and the name
        // "app.apk_temp".
        int lastSeparatorIndex = tempPath.lastIndexOf("/");
        taskParam.mFilePath = tempPath.substring(0, lastSeparatorIndex + 1);// 文件路径
        taskParam.mFileName = tempPath.substring(lastSeparatorIndex + 1);// 文件名称

        taskParam.mUrl = downloadUrl;// 下载地址

        TaskParamExtra taskParamExtra = new TaskParamExtra();
        taskParamExtra.contentType = 10000;
        taskParamExtra.fileSize = apkSize;
        taskParam.mExtra = taskParamExtra;
        taskParam.mTaskStateEvent = new ITaskStateEvent() {
            // The highest byte count reported so far, kept so that progress updates that do not
            // grow are dropped.
            public volatile long mDownloadedBytes;

            @Override
            public void onPrepare() {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onPrepare(isUserDownload);
                    }
                });
            }

            @Override
            public void onRetry(int httpStatus, int errorCode) {

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onError(long l, Throwable throwable, int errorCode) {
                long taskId = getTaskId.getTaskId();
                TaskInfo taskInfo = new TaskInfo();
                int ret = downloadManager.getTaskInfo(taskId, taskInfo);
                downloadManager.releaseTask(taskId);

                // If the task info can be read, its own error code and the throwable's message are
                // reported; otherwise the return code of getTaskInfo itself is passed on as the
                // error.
                if (ret == 10000) {
                    downloadFailed(taskInfo.mErrorCode, throwable.getMessage(), downloadListener);
                } else {
                    downloadFailed(ret, "ucdownload error", downloadListener);
                }
            }

            @Override
            public void onProgressUpdate(final long downloadedBytes, final long totalBytes, final long currentSpeed) {
                // Reports with an unknown total or with no growth are skipped, so the listener
                // sees percentages that only increase.
                if (totalBytes <= 0 || downloadedBytes <= mDownloadedBytes) {
                    return;
                }
                mDownloadedBytes = downloadedBytes;
                // For example, 512 of 2048 bytes gives 25.0; the value ranges from 0 to 100, not 0
                // to 1.
                final float percent = (float)downloadedBytes * 100.0f / totalBytes;

                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadListener.onProgressChanged(percent);
                        if (isUserDownload){
                            if (null == mUpgradeNotification){
                                mUpgradeNotification = new UpgradeNotification();
                            }
                            mUpgradeNotification.showProgress(percent);
                        }
                    }
                });
            }

            @Override
            public void onComplete(long taskId, long deviceId, long fileLength) {
                // The manager may report completion without a usable file, so the temp file is
                // checked before the rename; -10000 and -10001 tell the two local failures apart.
                if (!tempFile.exists() || !tempFile.isFile()) {
                    downloadFailed(-10000, "complete file not exist", downloadListener);
                    return;
                }

                if (tempFile.renameTo(apkFile)) {
                    downloadComplete(isUserDownload, apkFile, downloadListener);
                } else {
                    downloadFailed(-10001, "complete rename fail", downloadListener);
                }

            }

            @Override
            public void onReceiveFileLength(long taskId, long fileSize) {
            }
        };

        downloadManager.releaseTask(getTaskId.getTaskId());
        int createTaskResult = downloadManager.createTask(taskParam, getTaskId);

        // The task is started only when createTask returns 10000, and it is recorded as the
        // current download only when startTask also returns 10000.
        if (createTaskResult == 10000) {
            long taskId = getTaskId.getTaskId();

            int ret = downloadManager.startTask(taskId);
            if (ret == 10000) {
                downloadingTaskId = taskId;
                downloadingBuild = upgradeInfo.getBuildId();
            } else { // 启动失败
                // When the start is rejected, the task that was just created is released and the
                // failure is reported; downloadingBuild stays as it was.
                downloadManager.releaseTask(taskId);
                downloadFailed(ret, "start download task error", downloadListener);
            }
        } else {
            downloadFailed(createTaskResult, "create download task error", downloadListener);
        }

        AfuLogger.d("Upgrade start download task cost:" + (SystemClock.uptimeMillis() - startDownloadTs));
    }

    /**
     * Returns a proxy that passes every URL through unchanged.
     */
    public URLProxy getUrLProxy() {
        return new URLProxy() {
            @Override
            public URL getURL(URL url) {
                return url;
            }
        };
    }

    /**
     * Clears downloadingTaskId and downloadingBuild no matter what the manager does with the id,
     * which makes startDownload willing to accept a new build.
     */
    public void releaseDownloadingTask(long taskId) {
        EnvironmentSettings.getInstance().getApplication().getApplicationContext();
        IUCDownloadManager downloadManager = DownloadUtil.getDownloader(getUrLProxy());
        // 停止任务
        downloadManager.stopTask(taskId);
        // 释放任务
        downloadManager.releaseTask(taskId);
        downloadingTaskId = 0;
        downloadingBuild = null;
        AfuLogger.w("Upgrade release downloading task:" + taskId);
    }

    /**
     *
     * @param userAction 是否用户主动下载，否：版本起来后后台下载
     */
    public void startDownload(@NonNull final UpgradeInfo upgradeInfo, boolean userAction, @NonNull final IDownloadListener downloadListener) {
        // With an empty URL, nothing is downloaded and the listener is never called; only the stat
        // is recorded.
        if (TextUtils.isEmpty(upgradeInfo.getDownloadUrl())) {
            UpgradeTechStat.statDownloadCheck(upgradeInfo, -3, "empty download url");
            AfuLogger.w("Upgrade apk download url is empty, return");
            return;
        }

        // These checks apply only while a build is downloading; with no active download, any
        // request goes straight to handleDownload.
        if  (!TextUtils.isEmpty(downloadingBuild)) {
            AfuLogger.w("Upgrade there is apk downloading~~");
            // A repeat request for the same build never restarts the download. A user request
            // marks it as a user download, so later progress and the final result show
            // notifications, while a background request leaves the flag unchanged.
            if (TextUtils.equals(downloadingBuild,  upgradeInfo.getBuildId())) {
                AfuLogger.w("Upgrade same apk is already downloading~, return");
                if (userAction){
                    isUserDownload = userAction;
                }
                UpgradeTechStat.statDownloadCheck(upgradeInfo, -4, "already downloading");
                return;  // 相同版本不需要重新下载
            } else if (isUserDownload && !userAction){
                AfuLogger.w("Upgrade there is a use action downloading~~, return");
                // 用户主动下载中，不被后台下载打断
                UpgradeTechStat.statDownloadCheck(upgradeInfo, -5, "user action downloading");
                return;
            }
        }

        // The flag is set before handleDownload, because the prepare and progress callbacks read
        // it.
        isUserDownload = userAction;
        handleDownload(upgradeInfo, downloadListener);
    }
}
