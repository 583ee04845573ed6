/*
 * Coordinates checking for an app upgrade, downloading its package, and then either launching the
 * system installer or starting a silent preload for AFU packages. Broker messages in handleMessage
 * and a network-change notification in onNotify drive checkUpgrade, whose result flows through
 * handleUpgradeInfo into tryStartDownloadApk. Download callbacks from startDownload route into the
 * handleDownload* methods, which choose install or preload. mUpgradeInfo caches the last
 * successful check, while isChecking and mCheckResultListeners let overlapping check requests
 * share one in-flight request. Progress and outcomes are broadcast over IpcMsgBroker and recorded
 * through UpgradeTechStat and StatEvents.
 */
package com.r2.diablo.appbundle.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.r2.diablo.appbundle.upgrade.config.UpgradeConfig;
import com.r2.diablo.appbundle.upgrade.ipc.IpcMsgBroker;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.UpgradeModel;
import com.r2.diablo.arch.component.networkbase.core.NetworkState;
import com.r2.diablo.appbundle.upgrade.state.NetworkStateManager;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.appbundle.upgrade.util.DataCallback;
import com.r2.diablo.appbundle.upgrade.util.UpgradeTechStat;
import com.r2.diablo.appbundle.upgrade.util.UpgradeUtil;
import com.r2.diablo.appbundle.upgrade.util.VersionUtil;
import com.r2.diablo.arch.component.msgbroker.BaseController;
import com.r2.diablo.arch.component.msgbroker.RegisterMessages;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.arch.componnent.gundamx.core.RegisterNotifications;
import com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.ipc.ProcessManager;
import com.r2.diablo.arch.library.base.util.NetworkUtil;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import alnevik.afu.core.AfuBaseApplication;
import alnevik.afu.core.preload.AfuPreloadCompleteReceiver;
import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.utils.FileUtils;

/**
 * The message names are dispatched in handleMessage; the single notification is handled in
 * onNotify.
 */
@RegisterMessages(
        value = {
                "start_timer_check_upgrade",
                "core_check_app_upgrade",
                "check_new_dynamic_update_version",
                "core_manual_start_download_upgrade",
                "core_manual_start_install_upgrade",
                "core_get_upgrade_info",
                "test_download_dynamic_update_version",
        }
)
@RegisterNotifications({"upgrade_network_state_changed"})
public class CoreUpgradeController extends BaseController {

    // Created lazily on the first startDownload and reused for every later download.
    private UpgradeApkDownloader mUpgradeApkDownloader;

    // Model used for the remote version check, first-check detection, the stored user action
    // source and recording a started AFU preload.
    private UpgradeModel mUpgradeModel;
    // Callers waiting on the in-flight check; copy-on-write, so the callbacks can iterate while
    // another request appends a listener.
    private List<IResultListener> mCheckResultListeners = new CopyOnWriteArrayList<>();
    // True while a check is in flight; a second checkUpgrade during that time only queues its
    // listener.
    private boolean isChecking;

    // Started by start_timer_check_upgrade and reset each time a check is actually issued.
    private UpgradeCheckTimer mUpgradeCheckTimer;
    // Last info from a successful check or a test message; returned by core_get_upgrade_info and
    // used as the fallback answer when a check fails.
    private UpgradeInfo mUpgradeInfo;

    public CoreUpgradeController() {
        mUpgradeModel = new UpgradeModel();
        mUpgradeCheckTimer = new UpgradeCheckTimer();
    }


    // Detects the first start after a version change by comparing the stored last_app_ver with the
    // running app version. It then stores the running version, so the detection fires once per
    // version.
    private void checkHasUpgraded() {
        String lastVersion = DiablobaseLocalStorage.getInstance().getString("last_app_ver", null);
        String currentVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        AfuLogger.d("Upgrade last version:" + lastVersion + " current version:" + currentVersion);

        boolean isFirstStart;
        try {
            // A missing stored version counts as a first start; if the comparison throws, it is
            // treated as not a first start and last_app_ver is left unchanged.
            isFirstStart = lastVersion == null || VersionUtil.versionCompareTo(currentVersion, lastVersion) > 0;
        } catch (Exception ignore) {
            isFirstStart = false;
        }

        if (isFirstStart) {
            String fromPage = mUpgradeModel.getLastUserActionFrom();
            AfuBaseApplication app = (AfuBaseApplication) EnvironmentSettings.getInstance().getApplication();
            boolean isClientUpgrade = app.isUpgrade();

            if ((!TextUtils.isEmpty(fromPage) || isClientUpgrade)) {
                if (!isClientUpgrade && !TextUtils.equals("tc", fromPage) && !TextUtils.equals("jcgx", fromPage)) {
                    if (TextUtils.equals("qztc", fromPage)) {
                        // 用户强制更新
                    }
                }

            }
            DiablobaseLocalStorage.getInstance().put("last_app_ver", currentVersion);
        }
    }

    // Starts one version check and fans its result out to every listener that asked while it ran;
    // ignoreSession is passed straight to the model's checkNewVersion.
    private void checkUpgrade(final boolean ignoreSession, final IResultListener listener) {
        AfuLogger.d("CoreUpgradeController#checkUpgrade#isChecking: %s", isChecking);
        if (isChecking) {
            // avoid duplicate listener
            if (listener != null && !mCheckResultListeners.contains(listener)) {
                mCheckResultListeners.add(listener);
            }
            return;
        }
        isChecking = true;
        // Drops any listeners left from an earlier round before registering this caller.
        mCheckResultListeners.clear();
        if (listener != null) {
            mCheckResultListeners.add(listener);
        }

        mUpgradeModel.checkNewVersion(ignoreSession, new DataCallback<UpgradeInfo>() {
            @Override
            public void onSuccess(UpgradeInfo info) {
                // 回调通知，告诉外面已经完成检查更新了
                if (!mCheckResultListeners.isEmpty()) {
                    // Listeners get the fresh info before handleUpgradeInfo caches it and possibly
                    // starts a download.
                    Bundle bundle = generateInfoBundle(info);
                    for (IResultListener l : mCheckResultListeners) {
                        l.onResult(bundle);
                    }
                    mCheckResultListeners.clear();
                }
                isChecking = false;
                handleUpgradeInfo(info);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                UpgradeTechStat.statCheckFail(errorCode + " " + errorMessage);
                if (!mCheckResultListeners.isEmpty()) {
                    // On failure, callers get the last successful info if there is one, otherwise
                    // a null result.
                    if (mUpgradeInfo != null) {
                        Bundle bundle = generateInfoBundle(mUpgradeInfo);
                        for (IResultListener l : mCheckResultListeners) {
                            l.onResult(bundle);
                        }
                    } else {
                        for (IResultListener l : mCheckResultListeners) {
                            l.onResult(null);
                        }
                    }
                    mCheckResultListeners.clear();
                }
                isChecking = false;
            }
        });
        if (mUpgradeCheckTimer == null) {
            return;
        }
        // Reached only when a new check was started, whether it was timed, user-triggered or
        // triggered by the network.
        mUpgradeCheckTimer.reset();
    }


    // Logs the message and broadcasts it through IpcMsgBroker as check_afu_dynamic_update_message.
    private void dispatchMessage(@NonNull String message) {
        AfuLogger.d(message);
        IpcMsgBroker.sendNotification("check_afu_dynamic_update_message",
                new BundleBuilder().putString("message", message).create());
    }


    // Packs info into a bundle under upgrade_info. It first sets the downloaded flag on info
    // itself from whether a valid package file is on disk, so the caller's object is changed. A
    // null info yields a bundle holding null.
    private Bundle generateInfoBundle(UpgradeInfo info) {
        if (info != null) {
            info.setDownloaded(UpgradeUtil.findValidDownloadApkFile(info) != null);
        }
        Bundle bundle = new Bundle();
        // Set so the parcelable's class can be resolved when the bundle is unmarshalled in another
        // process.
        bundle.setClassLoader(UpgradeInfo.class.getClassLoader());
        bundle.putParcelable("upgrade_info", info);
        return bundle;
    }

    // Inverse of generateInfoBundle; returns null for a null bundle.
    private UpgradeInfo getUpgradeInfoFromBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(UpgradeInfo.class.getClassLoader());
            return bundle.getParcelable("upgrade_info");
        }
        return null;
    }

    // Announces completion and records the cost in ms, then picks the next step. A user-started
    // full package is installed at once, and any AFU package is preloaded whether the download was
    // user-started or automatic. An automatically downloaded full package has nothing further done
    // here.
    private void handleDownloadComplete(UpgradeInfo info, boolean userDownload, long cost) {
        Bundle bundle = new Bundle();
        bundle.putString("upgrade_id", info.getBuildId());
        bundle.putBoolean("user_action", userDownload);
        IpcMsgBroker.sendNotification("upgrade_download_complete", bundle);

        dispatchMessage(UpgradeManager.getInstance().getTag() + "Upgrade apk file download success, userDownload=" + userDownload);

        Map<String, String> params = new HashMap<>();
        params.put("cost", String.valueOf(cost));
        UpgradeTechStat.statDownload(info, "success", params);
        // 用户手动下载的非增量升级包,直接进行安装
        if (userDownload && info.isValid() && !info.isValidAfu()) {
            startInstall(info);
        } else if (info.isValidAfu()) {
            startPreloadAfu(info);
        }
    }

    // Deletes the package's whole download directory, so a partial file cannot later be picked up
    // by findValidDownloadApkFile or getDownloadFile, then reports the error.
    private void handleDownloadError(int errorCode, String errorMsg, UpgradeInfo info) {
        FileUtils.deleteRecursively(UpgradeUtil.getDownloadDir(info));
        dispatchMessage(UpgradeManager.getInstance().getTag() + "Upgrade apk file download failed, so sadly, error=" + errorCode);
        UpgradeTechStat.statDownloadFail(info, errorCode, errorMsg);
    }

    private void handleDownloadPrepare(boolean userAction, UpgradeInfo info) {
        dispatchMessage(UpgradeManager.getInstance().getTag() + "Upgrade download onPrepare");
        Bundle bundle = new Bundle();
        bundle.putBoolean("user_action", userAction);
        bundle.putString("upgrade_id", info.getBuildId());
        IpcMsgBroker.sendNotification("upgrade_download_prepare", bundle);
        UpgradeTechStat.statDownload(info, "prepare", null);
    }

    /**
     * 下载进度变化
     */
    private void handleDownloadProgress(float progress, UpgradeInfo info) {
        // Every progress callback is both logged and broadcast, keyed by build id so receivers can
        // match it to the right upgrade.
        dispatchMessage(UpgradeManager.getInstance().getTag() + "Upgrade download progress:" + progress);
        Bundle bundle = new Bundle();
        bundle.putFloat("upgrade_download_progress", progress);
        bundle.putString("upgrade_id", info.getBuildId());
        IpcMsgBroker.sendNotification("upgrade_download_progress_changed", bundle);
    }

    private void handleUpgradeInfo(UpgradeInfo info) {
        // Caches the info before broadcasting and trying a download, so the stat call in
        // tryStartDownloadApk that reads mUpgradeInfo sees this same info.
        mUpgradeInfo = info;
        IpcMsgBroker.sendNotification("new_app_upgrade", generateInfoBundle(info));
        tryStartDownloadApk(info);
    }

    // User-triggered path: with a valid file already on disk, it broadcasts completion with
    // user_action true and installs. Otherwise it downloads with userDownload true, so
    // handleDownloadComplete installs a full package when the download finishes.
    private void manualDownload(UpgradeInfo info) {
        // 点击下载的时候，如果安装包已经下载过，则直接复用之前的
        if (UpgradeUtil.findValidDownloadApkFile(info) != null) {
            AfuLogger.d("Upgrade file already download ~~~~");
            Bundle bundle = new Bundle();
            bundle.putString("upgrade_id", info.getBuildId());
            bundle.putBoolean("user_action", true);
            IpcMsgBroker.sendNotification("upgrade_download_complete", bundle);
            startInstall(info);
        } else {
            startDownload(info, true);
        }
    }

    // Registers a stats listener on the preload helper; upgradeVersion falls back to the literal
    // "null" when no info is given.
    public static void registerStater(final Context context, final UpgradeInfo upgradeInfo) {
        final String upgradeVersion = upgradeInfo == null ? "null" : upgradeInfo.getVersionName();
        AfuPreloadHelper.getInstance(context)
                .addListener(new AfuPreloadHelper.PreloadListener() {

                    // Set at registration and reset in onAfuPreloadStart, so complete and failed
                    // costs run from the start callback when it fired, otherwise from
                    // registration.
                    public long startTime = SystemClock.elapsedRealtime();

                    @Override
                    public void onAfuPreloadComplete(String path) {
                        long cost = SystemClock.elapsedRealtime() - startTime;
                        AfuLogger.d("onAfuPreloadComplete(path: %s)", path);
                        StatEvents.reportAction("afu_preload_success", "path", path, "time", String.valueOf(cost), "upgrade_version", upgradeVersion);
                    }

                    @Override
                    public void onAfuPreloadFailed(String path, int errorCode, String message) {
                        long cost = SystemClock.elapsedRealtime() - startTime;
                        AfuLogger.d("onAfuPreloadFailed(path: %s, error: %s, msg: %s)", path, errorCode, message);
                        StatEvents.reportAction("afu_preload_fail", "path", path, "error", String.valueOf(errorCode), "msg", message, "time", String.valueOf(cost), "upgrade_version", upgradeVersion);
                    }

                    @Override
                    public void onAfuPreloadMessage(String message) {
                        AfuLogger.d("onAfuPreloadMessage(message: %s)", message);
                    }

                    @Override
                    public void onAfuPreloadServiceConnected() {
                        AfuLogger.d("onAfuPreloadServiceConnected");
                        StatEvents.reportAction("afu_preload_connected", "upgrade_version", upgradeVersion);
                    }

                    @Override
                    public void onAfuPreloadStart(String path) {
                        // The gap between registration and start goes only to the log; the clock
                        // then restarts for the completion cost.
                        long cost = SystemClock.elapsedRealtime() - startTime;
                        startTime = SystemClock.elapsedRealtime();
                        AfuLogger.d("onAfuPreloadStart(path: %s, time: %s)", path, cost);
                        StatEvents.reportAction("afu_preload_start", "path", path, "upgrade_version", upgradeVersion);
                    }

                    @Override
                    public void onAfuPreloadStep(String path, int step, int total) {
                        AfuLogger.d("onAfuPreloadStep(path: %s, step: %s, total: %s)", path, step, total);
                    }
                });
    }


    // Hands the download to the shared downloader and routes each callback to its handler. It
    // captures upgradeInfo and a wall-clock start time used for the completion cost.
    private void startDownload(final UpgradeInfo upgradeInfo, boolean userDownload) {
        if (mUpgradeApkDownloader == null) {
            mUpgradeApkDownloader = new UpgradeApkDownloader();
        }
        final long startTime = System.currentTimeMillis();
        mUpgradeApkDownloader.startDownload(upgradeInfo, userDownload, new IDownloadListener() {
            @Override
            public void onFailed(int code, String msg) {
                handleDownloadError(code, msg, upgradeInfo);
            }

            @Override
            public void onCompleted(boolean userAction) {
                long cost = System.currentTimeMillis() - startTime;
                handleDownloadComplete(upgradeInfo, userAction, cost);
            }

            @Override
            public void onPrepare(boolean userAction) {
                handleDownloadPrepare(userAction, upgradeInfo);
            }

            @Override
            public void onProgressChanged(float progress) {
                handleDownloadProgress(progress, upgradeInfo);
            }
        });
    }

    // Install without re-download: a missing file falls through to the validity check instead of
    // starting a new download.
    private void startInstall(UpgradeInfo info) {
        startInstall(info, false);
    }

    // Runs three checks in order, each failing with its own code: no valid package file (-1),
    // isSuitAfuUpgrade false (-2), preload already completed (-3). Only when all pass does it
    // start the preload service on the file path; any exception while starting is reported with
    // -4.
    private void startPreloadAfu(final UpgradeInfo info) {
        dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_check_start");
        StatEvents.reportMap(UpgradeTechStat.build("afu_preload_check_start", info));

        // 检查升级包是否正常下载
        final File file = UpgradeUtil.findValidDownloadApkFile(info);
        if (file == null) {
            dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_check_fail#apk invalid");
            StatEvents.reportMap(UpgradeTechStat.build("afu_preload_check_fail", info, -1, "apk invalid"));
            return;
        }

        if (!UpgradeUtil.isSuitAfuUpgrade(info)) {
            dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_check_fail#baseline not match");
            StatEvents.reportMap(UpgradeTechStat.build("afu_preload_check_fail", info, -2, "baseline not match"));
            return;
        }

        if (AfuPreloadCompleteReceiver.isCompleted()) {
            dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_check_fail#afu already preload");
            StatEvents.reportMap(UpgradeTechStat.build("afu_preload_check_fail", info, -3, "afu already preload"));
            return;
        }

        try {
            dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_check_success");
            StatEvents.reportMap(UpgradeTechStat.build("afu_preload_check_success", info));
            AfuPreloadService.startPreloadService(getContext(), file.getAbsolutePath());
            registerStater(getContext(), info);

            // Recorded in the model only after the service start and listener registration
            // returned without throwing.
            mUpgradeModel.updateAfuUpgrade(info);

        } catch (Exception e) {
            AfuLogger.w(e);
            dispatchMessage(UpgradeManager.getInstance().getTag() + "afu_preload_fail#" + e.toString());
            StatEvents.reportMap(UpgradeTechStat.build("afu_preload_fail", info, -4, e.toString()));
        }
    }

    /**
     * 尝试下载APK
     * 1.如果不是升级包直接返回
     * 2.如果已经有下载好的APK，直接复用
     * 3.第一次检查更新的话，忽略下载
     * 4.自动下载规则：
     * （1）是增量升级包&&未完成静默预加载
     * （2）WIFI网络
     * （3）配置允许非WIFI网络自动下载
     */
    private void tryStartDownloadApk(final UpgradeInfo info) {
        if (info == null || !info.isUpgrade()) {
            AfuLogger.d("Upgrade not a usable upgrade, return");
            return;
        }

        // 已有下载好的安装包，没有重复下载必要了
        if (UpgradeUtil.findValidDownloadApkFile(info) != null) {
            AfuLogger.d("Upgrade file already download ~~~~");
            if (info.isValidAfu()) {
                AfuLogger.d("Upgrade is valid afu, try preload~");
                startPreloadAfu(info);
            }
            return;
        }

        // The first check never auto-downloads; mUpgradeInfo here equals info because
        // handleUpgradeInfo set it just before.
        if (mUpgradeModel.isFirstCheck()) {
            AfuLogger.d("Upgrade first check, ignore pre download");
            UpgradeTechStat.statDownloadCheck(mUpgradeInfo, -2, "first check"); // 首次检查
            return;
        }

        // Example: on mobile data with non-WiFi auto download off, an AFU package whose preload
        // has not completed still downloads, while a full package does not.
        boolean isNeedDownload = (info.isValidAfu() && !AfuPreloadCompleteReceiver.isCompleted()) // 可开启静默安装的静默升级包
                || NetworkUtil.isWifiNetwork()  // 是wifi网络
                || UpgradeConfig.getConfig().isAutoDownloadNonWifi(); // 开启非wifi自动下载

        if (isNeedDownload) {
            Map<String, String> params = new HashMap<>();
            params.put("scence", "auto");
            UpgradeTechStat.statDownload(info, "start", params);
            // userDownload is false, so on completion a full package is not installed
            // automatically.
            startDownload(info, false);
        }
    }

    @Override
    public void handleMessage(final String messageName, final Bundle bundle, final IResultListener listener) {
        AfuLogger.d("CoreUpgradeController#handleMessage: %s", messageName);
        // Starts the periodic timer, runs a check that respects the session (ignoreSession false),
        // then handles a first start after a version change.
        if (TextUtils.equals("start_timer_check_upgrade", messageName)) {
            // 定时检查升级信息
            mUpgradeCheckTimer.start();
            checkUpgrade(false, null);
            // 判断是否是版本发生变化
            checkHasUpgraded();

        } else if (TextUtils.equals("core_check_app_upgrade", messageName)
                || TextUtils.equals("check_new_dynamic_update_version", messageName)) {
            // Alarm-triggered checks can be switched off by config; in that case the listener is
            // never called.
            boolean alarm = bundle != null && bundle.getBoolean("key_is_from_alarm", false);

            if (alarm && UpgradeManager.getInstance().getConfig().disableAfuAlarmCheck()) {
                AfuLogger.d("CoreUpgradeController#handleMessage: %s, but has configure disable afu check", messageName);
                return;
            }
            // Explicit check requests bypass the session with ignoreSession true.
            checkUpgrade(true, listener);
        } else if (TextUtils.equals("core_manual_start_download_upgrade", messageName)) {
            // 用户点击下载事件
            UpgradeInfo info = getUpgradeInfoFromBundle(bundle);
            if (info != null) {
                // newest is true when nothing is cached or the requested build id matches the
                // cached one; it only goes into the stat params.
                boolean newest = mUpgradeInfo == null || TextUtils.equals(info.getBuildId(), mUpgradeInfo.getBuildId());

                Map<String, String> params = new HashMap<>();
                params.put("k9", newest ? "newest upgrade" : "not newest");
                params.put("scence", "manual");
                UpgradeTechStat.statDownload(info, "start", params);

                String from = BundleKey.getString(bundle, "from");
                // The stored source is read back by checkHasUpgraded after the next version
                // change.
                mUpgradeModel.saveUserActionFrom(from);
                manualDownload(info);
            } else {
                UpgradeTechStat.statDownloadInfoError(null, "bundle no upgrade info");
            }

        } else if (TextUtils.equals("core_manual_start_install_upgrade", messageName)) {
            // 用户点击安装事件
            UpgradeInfo info = getUpgradeInfoFromBundle(bundle);
            if (info != null) {
                boolean newest = mUpgradeInfo == null || TextUtils.equals(info.getBuildId(), mUpgradeInfo.getBuildId());
                Map<String, String> params = new HashMap<>();
                params.put("k9", newest ? "newest upgrade" : "not newest");
                UpgradeTechStat.statInstall(info, "start", params);

                String from = BundleKey.getString(bundle, "from");
                mUpgradeModel.saveUserActionFrom(from);
                // true lets a missing file trigger a fresh download instead of ending at the
                // validity check.
                startInstall(info, true);
            } else {
                UpgradeTechStat.statInstallFail(null, "bundle no upgrade info");
            }
        } else if (TextUtils.equals("core_get_upgrade_info", messageName)) {
            // Answers at once from the cache; otherwise it starts a check, or joins a running one,
            // that answers the listener when it finishes.
            if (mUpgradeInfo != null) {
                listener.onResult(generateInfoBundle(mUpgradeInfo));
            } else {
                checkUpgrade(false, listener);
            }
        } else if (TextUtils.equals("test_download_dynamic_update_version", messageName)) {
            // Feeds the supplied info straight into the normal handling path, skipping the remote
            // check.
            UpgradeInfo info = getUpgradeInfoFromBundle(bundle);
            if (info != null) {
                handleUpgradeInfo(info);
            }
        }

    }

    @Override
    public void onNotify(Notification notification) {
        super.onNotify(notification);
        AfuLogger.d("CoreUpgradeController#onNotify: %s", notification.messageName);
        // Rechecks only when the new state is WiFi or mobile data; other states are ignored.
        if (TextUtils.equals("upgrade_network_state_changed", notification.messageName)) {
            NetworkState state = NetworkStateManager.getNetworkState();
            if (state.isWifi() || state.isMobileNet()) {
                checkUpgrade(false, null);
            }
        }
    }

    // Launches the system installer for the downloaded package file.
    private void startInstall(UpgradeInfo info, boolean startDownloadIfNoFile) {
        File file = UpgradeUtil.getDownloadFile(info); // 这里不检查完整性
        // With startDownloadIfNoFile, a missing file records a failure, starts a user download so
        // a full package installs once it completes, and shows a toast; the method returns without
        // installing.
        if (startDownloadIfNoFile && (file == null || !file.exists())) {
            UpgradeTechStat.statInstallFail(info, "file missing");
            startDownload(info, startDownloadIfNoFile);
            Bundle bundle = new Bundle();
            bundle.putString("message", getContext().getString(R.string.install_file_missing));
            IpcMsgBroker.sendMessage("show_toast_message", bundle);
            return;
        }

        // The integrity check happens here; an invalid or missing file ends the method after only
        // a stat record.
        if (!UpgradeUtil.isApkFileValid(info, file)) {
            UpgradeTechStat.statInstallFail(info, "apk file invalid");
            return;
        }

        // A pid of -1 is only recorded; the installer is still launched from this controller's
        // context.
        if (ProcessManager.getInstance().getMainProcessPid() == -1) {
            UpgradeTechStat.statInstallFail(info, "foreground process missing");
        }
        getContext().startActivity(UpgradeUtil.getInstallIntent(getContext(), file));
    }
}
