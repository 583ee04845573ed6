/*
 * Stages an update apk into a numbered version directory under the base dir, checks it against the
 * installed package, extracts its native libraries and loads its dex, all in one job on a single
 * background HandlerThread. A lazily created singleton owns that worker thread and a main-thread
 * handler. startPreload posts the job, which moves the volatile stage field forward through
 * notifyStage and reports logs, stages and the result to the optional listener. On success it
 * broadcasts completion from the main thread, waits for the app's other processes to exit, kills
 * those left and then kills its own process. On failure it moves the apk back if it was moved,
 * removes a newly created version directory and resets the stage to idle.
 */
package alnevik.afu.core.preload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import alnevik.afu.core.AfuMetaData;
import alnevik.afu.core.AfuPaths;
import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.utils.FileUtils;
import alnevik.afu.core.utils.ProcessUtils2;
import alnevik.afu.core.version.PackageChecker;
import alnevik.afu.core.version.VersionInfo2;
import alnevik.afu.core.version.VersionScanner;

/**
 * Apk预加载管理器类。
 */

public class PreloadManager {

    /**
     * 预加载的各个阶段。
     */
    public static final int STAGE_IDLE = 0;
    public static final int STAGE_START = 1;
    public static final int STAGE_CHECK = 2;
    public static final int STAGE_EXTRACT = 3;
    public static final int STAGE_LOAD = 4;
    public static final int STAGE_DONE = 5;

    /**
     * Passed as the total to onStageChanged, so listeners get progress out of 5, for example stage
     * 3 of 5 while extracting.
     */
    public static final int STAGE_FINISHED = STAGE_DONE;

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static PreloadManager instance;

    /**
     * Written on the worker thread and copied from callers on other threads, so it is a
     * synchronized list; appendLog keeps it at 20 entries or fewer.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private final Context appContext;
    private final Handler mainHandler;
    /**
     * Set to true only after every preload step has passed and is never reset, so later requests
     * return at once with the stored path.
     */
    private volatile boolean preloaded;
    private final HandlerThread preloadThread;
    private final Handler workHandler;
    private final File versionsDir;
    /**
     * Set when a job starts and cleared by notifyFailed; after a success it keeps the path of the
     * apk that was loaded.
     */
    private volatile String preloadPath;
    private PreloadListener listener;
    /**
     * Written on the worker thread and read by getStage and isPreloading on other threads, hence
     * volatile; after a success it stays at STAGE_DONE.
     */
    private volatile int stage = STAGE_IDLE;

    private PreloadManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the context of the
        // caller.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.versionsDir = new File(AfuPaths.getBaseDir(context), "versions");
        this.preloadThread = new HandlerThread("afu_preload_thread");
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        this.preloadThread.start();
        this.workHandler = new Handler(preloadThread.getLooper());
    }

    /**
     * 获取PreloadManager单例。
     *
     * @param context 上下文。
     * @return PreloadManager单例。
     */
    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get this instance
                    // whatever context they pass.
                    instance = new PreloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前预加载的阶段。
     *
     * @return 当前预加载的阶段。
     */
    public int getStage() {
        return stage;
    }

    /**
     * 退出预加载线程。
     */
    public void quit() {
        // Once the looper has quit, posted jobs no longer run, so startPreload does nothing after
        // this call.
        preloadThread.quit();
    }

    /**
     * 获取预加载过程中的日志信息。
     *
     * @return 预加载过程中的日志信息列表。
     */
    public List<String> copyMessages() {
        return new ArrayList<String>(messages);
    }

    /**
     * 检测是否已经预加载完成。
     *
     * @return 是否已经预加载完成。
     */
    public boolean isPreloadedState() {
        return preloaded;
    }

    /**
     * 检查是否正在预加载过程中。
     *
     * @return 是否正在预加载。
     */
    public boolean isPreloading() {
        // True from STAGE_START (1) through STAGE_LOAD (4); STAGE_IDLE (0) and STAGE_DONE (5) both
        // give false.
        return stage > 0 && stage < STAGE_DONE;
    }

    /**
     * 启动异步的预加载线程。
     *
     * @param apkPath 预加载的apk路径。
     */
    public void startPreload(final String apkPath) {
        // All jobs run one after another on the single worker thread, so a second request waits
        // for the first and sees preloaded if the first one succeeded.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (preloaded) {
                    appendLog("PreLoad request, preload already completed, return.");
                    // Reports the stored path of the earlier success, not the apkPath of this
                    // request.
                    notifySuccess(preloadPath);
                    return;
                }
                preloadPath = apkPath;
                notifyStage(apkPath, STAGE_START);
                notifyStart(apkPath);

                long totalTimeStart = SystemClock.elapsedRealtime();
                StatEvents.reportAction("afu_preload_start");

                File apkFile = null;
                File versionDir = null;
                File versionLockFile = null;
                FileOutputStream fos = null;
                FileLock versionLock = null;
                VersionInfo2 version = null;
                int nextVersion = -1;
                boolean moveApk = false;
                String packageVersion = null;
                boolean isReDex = false;

                Throwable error = null;

                try {
                    appendLog("PreLoad request " + apkPath);

                    // 存在校验
                    apkFile = new File(apkPath);
                    // An apk whose path lies inside versionsDir is treated as a re-dex: its own
                    // version directory is reused instead of a new one being created, and the apk
                    // is neither moved nor deleted.
                    isReDex = apkFile.getAbsolutePath().contains(versionsDir.getAbsolutePath());
                    if (!apkFile.exists() || !apkFile.isFile()) {
                        throw new FileNotFoundException(apkPath);
                    }
                    if (!apkFile.canRead()) {
                        throw new SecurityException("cannot access file: " + apkPath);
                    }

                    // 扫描本地version列表
                    List<VersionInfo2> versions = VersionScanner.listVersions(versionsDir, 0);
                    appendLog("PreLoad exist versions count=" + versions.size());

                    // In the normal case the first scanned entry counts as the newest, so its
                    // localVersion 4 gives a new directory named 5. With no versions yet, the new
                    // version is 1.
                    if (!isReDex && versions.size() > 0) {
                        // 正常流程使用最新版本号
                        nextVersion = versions.get(0).localVersion + 1;
                    } else if (isReDex) {
                        // 重打包使用apk所在目录的版本号
                        try {
                            // The name of the parent directory is the version number, for example
                            // versions/3/ gives 3; a name that is not a number falls back to 1.
                            nextVersion = Integer.parseInt(apkFile.getParentFile().getName());
                        } catch (Throwable t) {
                            AfuLog.warn(t);
                            nextVersion = 1;
                        }
                    } else {
                        nextVersion = 1;
                    }

                    appendLog("PreLoad newLocalVersion=" + nextVersion);
                    versionDir = new File(versionsDir, String.valueOf(nextVersion));

                    if (!isReDex) {
                        // 清理旧的目录
                        FileUtils.deleteRecursively(versionDir);
                        // 创建新的目录
                        if (!versionDir.mkdirs()) {
                            throw new SecurityException("cannot make version dir: " + versionDir);
                        }
                    }

                    // 对版本目录加锁
                    versionLockFile = new File(versionDir, "version.lock");
                    // The lock is held for the whole job and released in finally; FileChannel.lock
                    // blocks while another process holds it.
                    fos = new FileOutputStream(versionLockFile);
                    versionLock = fos.getChannel().lock();

                    // 版本信息
                    version = new VersionInfo2(nextVersion, versionDir);

                    appendLog("preload version = " + version);

                    if (!isReDex) {
                        // 移动或者复制apk到新的版本目录
                        long time = SystemClock.elapsedRealtime();
                        // renameTo can fail, for example across file systems, so copying is the
                        // fallback. moveApk records a real move so that the failure path can move
                        // the file back.
                        if (apkFile.renameTo(version.apkFile) && version.apkFile.exists()) {
                            appendLog("Preload apk moved.");
                            moveApk = true;
                        } else {
                            appendLog("Preload apk fail to move, try copy.");
                            FileUtils.copyFile(apkFile, version.apkFile);
                        }

                        version.checkApkFile();
                        // 预加载版本的复制时间
                        time = SystemClock.elapsedRealtime() - time;
                        appendLog("PreLoad copy apk time=" + time);
                        StatEvents.reportAction("afu_preload_copy_apk", "time", String.valueOf(time));
                    }

                    // 加载预加载版本的PackageInfo
                    notifyStage(apkPath, STAGE_CHECK);
                    long time = SystemClock.elapsedRealtime();
                    // The staged apk and the installed package are read with the same flags, so
                    // the checker compares the two PackageInfos field for field.
                    version.parsePackageInfo(appContext, PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
                    PackageInfo packageInfo = version.getPackageInfo();
                    PackageInfo originPackageInfo =
                            appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
                    packageVersion = packageInfo.versionName;
                    String applicationName = packageInfo.applicationInfo.className;

                    time = SystemClock.elapsedRealtime() - time;
                    appendLog("PreLoad loadPackageInfo time=" + time + ", upgradeVersion=" + packageVersion + ", application_class_name=" + applicationName);
                    StatEvents.reportAction("afu_preload_package", "time", String.valueOf(time), "upgrade_version", packageVersion);

                    // The checker class comes from the meta-data key; when none is set, the
                    // default checker is used. Any exception thrown by check fails the preload.
                    PackageChecker checker = (PackageChecker) AfuMetaData.newInstanceOfKey(appContext, "afu_package_checker");
                    appendLog("PreLoad check package, meta data package checker=" + checker);
                    if (checker == null) {
                        appendLog("PreLoad check package, meta data package checker is null, use default.");
                        checker = new PackageChecker.DefaultPackageChecker();
                    }
                    // 检测apk合法性
                    checker.check(appContext, originPackageInfo, packageInfo);
                    appendLog("PreLoad check package ok.");

                    notifyStage(apkPath, STAGE_EXTRACT);
                    // 解压so文件
                    time = SystemClock.elapsedRealtime();
                    // 先清空so文件夹
                    File soDir = new File(versionDir, "lib/arm");
                    if (soDir.isDirectory()) {
                        FileUtils.deleteRecursively(soDir);
                    }
                    if (!soDir.exists()) {
                        if (!soDir.mkdirs()) {
                            throw new SecurityException("cannot make so dir: " + soDir);
                        }
                    }
                    appendLog("PreLoad start to extract so files...");
                    extractSoFiles(version.apkFile, soDir);
                    time = SystemClock.elapsedRealtime() - time;
                    appendLog("PreLoad extractSoFiles time=" + time);
                    StatEvents.reportAction("afu_preload_extract_so", "time", String.valueOf(time), "upgrade_version", packageVersion);

                    // 载入classloader
                    notifyStage(apkPath, STAGE_LOAD);
                    appendLog("PreLoad start to load class loader...");
                    Class applicationClass = null;
                    time = SystemClock.elapsedRealtime();
                    version.loadDex(appContext.getClassLoader(), null);
                    // With no application class name, only a warning is logged and
                    // applicationClass stays null. Otherwise loading the class makes a dex that
                    // cannot resolve it fail the whole preload.
                    if (TextUtils.isEmpty(applicationName)) {
                        AfuLog.warn("Application class is empty");
                    } else {
                        applicationClass = version.getClassLoader().loadClass(applicationName);
                    }

                    time = SystemClock.elapsedRealtime() - time;
                    appendLog("Preload class loader, new_application_class=" + applicationClass + ", time=" + time);
                    StatEvents.reportAction("afu_preload_class_loader", "time", String.valueOf(time), "upgrade_version", packageVersion);

                    // 删除旧的version目录
                    appendLog("PreLoad start to delete old versions...");
                    // Deletes every scanned version except index 0 and the one holding this apk.
                    // For example, with versions [4,3,2] and new version 5, directories 3 and 2
                    // are deleted and 4 is kept.
                    if (versions.size() > 1) {
                        for (int i = 1; i < versions.size(); ++i) {
                            if (!versions.get(i).apkFile.equals(apkFile)) {
                                // 防止删除重打包apk，导致再也找不到了
                                versions.get(i).deleteVersionDir();
                            }
                        }
                    }
                    // In the normal case this removes the source apk: after a move it is already
                    // gone, after a copy this deletes the original.
                    if (!isReDex) {
                        appendLog("PreLoad start to delete origin apk file...");
                        FileUtils.deleteRecursively(apkFile);
                    } else {
                        appendLog("PreLoad reDex won't delete origin apk file...");
                    }

                    // Set before the callbacks, so a listener that calls isPreloadedState during
                    // onPreloadComplete sees true.
                    preloaded = true;
                    totalTimeStart = SystemClock.elapsedRealtime() - totalTimeStart;
                    appendLog("Preload complete, local version " + nextVersion + ", total time=" + totalTimeStart);
                    StatEvents.reportAction("afu_preload_success", "time", String.valueOf(totalTimeStart), "upgrade_version", packageVersion);

                    notifyStage(apkPath, STAGE_DONE);
                    notifySuccess(apkPath);
                } catch (Throwable t) {
                    // The last cause in the chain is used for the log, the stat event and the
                    // failure message.
                    error = findRootCause(t);
                    appendLog(error);
                    appendLog("Preload failed, so sadly.................");
                } finally {
                    // 释放版本锁
                    FileUtils.releaseLock(versionLock);
                    FileUtils.closeQuietly(fos);
                    FileUtils.deleteRecursively(versionLockFile);
                    if (error != null) {
                        // Clears the log buffer, so copyMessages returns an empty list after a
                        // failure until the next job writes to it.
                        messages.clear();

                        // 出错清理
                        if (version != null) {
                            if (apkFile != null && moveApk) {
                                AfuLog.debug("Preload failed, move the apk back to " + apkFile);
                                // Puts a moved apk back at its original path so that the request
                                // can be retried with the same path.
                                version.apkFile.renameTo(apkFile);
                            }
                        }
                        // A re-dex directory is kept because it belongs to a version that already
                        // existed before this job.
                        if (!isReDex) {
                            FileUtils.deleteRecursively(versionDir);
                        }
                        // 上报数据
                        StatEvents.reportAction("afu_preload_fail", "cls", error.getClass().getName(), "msg", error.getMessage(), "upgrade_version", packageVersion);

                        // The error code is always 1; listeners tell failures apart by the
                        // message, which is the root cause's toString.
                        notifyFailed(apkPath, 1, error.toString());
                    }
                }

                // 所有工作完成
                if (error == null) {
                    // 预加载成功
                    appendLog("Preload successfully, congratulations!!!!!!!!!!!!!!");

                    // The process ids are read before the broadcast, so the list holds the
                    // processes alive at the moment of success.
                    final int mainPid = ProcessUtils2.getMainProcessId(appContext);
                    final List<Integer> appPids = ProcessUtils2.getAppProcessIds(appContext);
                    final String upgradeVersion = packageVersion;
                    // The broadcast is sent on the main thread while this worker goes on to wait
                    // for the processes to exit.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 发送预加载完成广播
                            AfuLog.debug("Preload complete, send broadcast.");
                            AfuPreloadCompleteReceiver.sendPreloadComplete(appContext, upgradeVersion,
                                    mainPid);
                        }
                    });
                    // 等待主进程退出
                    ProcessUtils2.waitForProcessExit(appContext, mainPid);
                    AfuLog.debug("Preload, main process is gone, wait other processes to kill self...");
                    // 等待10秒，看看其他进程是否退出
                    for (int i = 0; i < 200; ++i) {
                        if (ProcessUtils2.isAnyProcessAlive(appContext, appPids)) {
                            // 存活继续等待
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                AfuLog.warn(e);
                            }
                        } else {
                            // 已全部退出
                            break;
                        }
                    }
                    // 杀死所有进程
                    ProcessUtils2.killProcesses(appContext, appPids);
                    AfuLog.debug("Preload, other processes are all gone...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        AfuLog.warn(e);
                    }
                    // 通知监听器，所有进程都已经被杀死
                    AfuPreloadCompleteListener listener =
                            (AfuPreloadCompleteListener) AfuMetaData.newInstanceOfKey(appContext, "afu_preload_complete_listener");
                    AfuLog.debug("Preload, AfuPreloadCompleteListener=" + listener);
                    // The listener comes from the meta-data key; if one is set, it runs after the
                    // other processes are gone and gets one second before this process dies.
                    if (listener != null) {
                        listener.onAllProcessesKilled(appContext);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            AfuLog.warn(e);
                        }
                    }
                    AfuLog.debug("Preload finally, all done, kill my self.");
                    // Kills this process, so after a success the job never returns to the looper.
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    /**
     * 设置预加载过程中的监听器。
     *
     * @param listener 预加载过程中的监听器。
     */
    public void setListener(PreloadListener listener) {
        this.listener = listener;
    }

    /**
     * Null input is ignored; Throwables are logged as warnings and other values as debug. The list
     * drops its oldest entry when it passes 20, so the 21st message removes the first. Every kept
     * message is also passed to the listener.
     */
    private void appendLog(Object info) {
        if (info == null) {
            return;
        }
        if (info instanceof Throwable) {
            AfuLog.warn(info);
        } else {
            AfuLog.debug(info);
        }
        final String infoStr = info.toString();

        messages.add(infoStr);
        if (messages.size() > 20) {
            messages.remove(0);
        }
        // The field is read into a local once, so a setListener call between the null check and
        // the callback cannot cause a null dereference.
        PreloadListener listener = this.listener;
        if (listener != null) {
            listener.onLog(infoStr);
        }
    }


    private void notifySuccess(String apkPath) {
        PreloadListener listener = this.listener;
        if (listener != null) {
            listener.onPreloadComplete(apkPath);
        }
    }

    private void notifyFailed(String apkPath, int code, String msg) {
        // Clearing the path and resetting the stage makes isPreloading false and lets a later
        // startPreload begin again.
        preloadPath = null;
        stage = STAGE_IDLE;
        PreloadListener listener = this.listener;
        if (listener != null) {
            listener.onPreloadFailed(apkPath, code, msg);
        }
    }

    private void notifyStart(String apkPath) {
        PreloadListener listener = this.listener;
        if (listener != null) {
            listener.onPreloadStart(apkPath);
        }
    }

    private void notifyStage(String apkPath, int stage) {
        // The field is written before the callback, so a listener that calls getStage inside
        // onStageChanged sees the new value.
        this.stage = stage;
        PreloadListener listener = this.listener;
        if (listener != null) {
            listener.onStageChanged(apkPath, stage, STAGE_FINISHED);
        }
    }


    /**
     * 获取预加载的apk路径。
     *
     * @return 预加载的apk路径。
     */
    public String getPreloadPathValue() {
        return preloadPath;
    }

    /**
     * 预加载过程的监听器。
     */
    public interface PreloadListener {
        /**
         * 预加载开始。
         *
         * @param apkPath 预加载的apk路径。
         */
        void onPreloadStart(String apkPath);

        /**
         * 预加载过程打印日志。
         *
         * @param log 日志。
         */
        void onLog(String log);

        /**
         * 预加载进度。
         *
         * @param apkPath 预加载的apk路径。
         * @param stage   当前预加载的阶段。
         * @param total   总的预加载阶段。
         */
        void onStageChanged(String apkPath, int stage, int total);

        /**
         * 预加载完成。
         *
         * @param apkPath 预加载的apk路径。
         */
        void onPreloadComplete(String apkPath);

        /**
         * 预加载失败。
         *
         * @param apkPath   预加载的apk路径。
         * @param errorCode 错误码。
         * @param message   错误信息。
         */
        void onPreloadFailed(String apkPath, int errorCode, String message);
    }

    /**
     * 将apk中与设备abi匹配的so文件解压至指定目录。
     *
     * @param apk   apk文件。
     * @param soDir so文件的目标目录。
     * @throws Exception 读写失败时抛出。
     */
    private static void extractSoFiles(File apk, File soDir) throws Exception {
        ZipFile zipFile = new ZipFile(apk);
        List<String> abiList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 21) {
            abiList.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            abiList.add(Build.CPU_ABI);
            abiList.add(Build.CPU_ABI2);
        }

        AfuLog.debug("extractSoFiles abiList=" + abiList);

        for (String abi : abiList) {
            String prefix = "lib/" + abi + "/";
            boolean found = false;
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (entryName.startsWith(prefix) && entryName.endsWith(".so")) {
                    AfuLog.debug("extractSoFiles " + entry);
                    // File.separator is "/" on Android, which matches zip entry names, so only the
                    // file name after the last slash is kept.
                    String destEntryName = entryName.substring(entryName.lastIndexOf(File.separator) + 1, entryName.length());
                    InputStream is = zipFile.getInputStream(entry);
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(new File(soDir, destEntryName)));
                        byte[] buffer = new byte[8192];
                        int readCount = is.read(buffer);
                        while (readCount != -1) {
                            bos.write(buffer, 0, readCount);
                            readCount = is.read(buffer);
                        }
                        bos.flush();
                    } finally {
                        FileUtils.closeQuietly(is);
                        FileUtils.closeQuietly(bos);
                    }
                    found = true;
                }
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * 寻找异常的根本原因。
     *
     * @param throwable 捕获的异常。
     * @return 异常链中的最后一个异常。
     */
    private static Throwable findRootCause(Throwable throwable) {
        // Follows getCause to the end of the chain; for a RuntimeException wrapping an IOException
        // this returns the IOException. A null argument returns null.
        Throwable rootCause = throwable;
        while (rootCause != null && rootCause.getCause() != null) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

}
