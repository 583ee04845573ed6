/*
 * Handles the preload-complete broadcast sent within the app's package. Only the first delivery in
 * a process acts, and it marks completion. The receiver then stops if ProcessUtils2 reports the
 * main process or if the upgrade version already equals the installed versionName. Otherwise a
 * background thread waits for the sender's pid to exit and ends this process, through an
 * app-supplied listener when one is configured. sendPreloadComplete builds this broadcast with the
 * version and pid extras the receiver reads.
 */
package alnevik.afu.core.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import alnevik.afu.core.AfuMetaData;
import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.utils.ProcessUtils2;

public class AfuPreloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Set on first delivery and read by AfuPreloadHelper.isCompleted from other threads, hence
     * volatile.
     */
    private static volatile boolean sPreloadCompleted = false;

    public static boolean isCompleted() {
        return sPreloadCompleted;
    }

    public final static String ACTION_PRELOAD_COMPLETE = "afu_action_preload_complete";

    public static final String KEY_UPGRADE_VERSION = "afu_key_upgrade_version";
    public static final String KEY_MAIN_PID = "afu_key_main_pid";

    public static void sendPreloadComplete(Context context, String upgradeVersion, int pid) {
        Intent intent = new Intent(ACTION_PRELOAD_COMPLETE);
        intent.putExtra(KEY_UPGRADE_VERSION, upgradeVersion);
        intent.putExtra(KEY_MAIN_PID, pid);
        // setPackage restricts delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        // The flag is set before any check, so later broadcasts in this process are ignored even
        // when the first one returned early.
        if (!sPreloadCompleted) {
            sPreloadCompleted = true;
            AfuLog.debug("PreloadCompleteReceiver onReceive.");
            if (ProcessUtils2.isMainProcess(context)) {
                // 预加载进程不处理
                AfuLog.debug("PreloadCompleteReceiver onReceive, preload process, just return!");
                return;
            }
            try {
                String upgradeVersion = intent.getStringExtra(KEY_UPGRADE_VERSION);
                String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                AfuLog.debug("PreloadCompleteReceiver onReceive, upgradeVersion=" + upgradeVersion + ", currentVersion=" + currentVersion);
                // An empty or missing upgrade version never matches, so the kill path runs. A
                // lookup exception is only logged and also falls through to it.
                if (!TextUtils.isEmpty(upgradeVersion) && TextUtils.equals(upgradeVersion, currentVersion)) {
                    AfuLog.debug("PreloadCompleteReceiver onReceive, same version, just return!");
                    return;
                }
            } catch (Exception ex) {
                AfuLog.warn(ex);
            }
            // Defaults to -1 when the sender did not include a pid.
            final int mainPid = intent.getIntExtra(KEY_MAIN_PID, -1);
            // A new thread keeps the wait for the other process out of onReceive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AfuLog.debug("PreloadCompleteReceiver onReceive check main process...");
                    // 等待主进程退出
                    ProcessUtils2.waitForProcessExit(context, mainPid);
                    AfuLog.debug("PreloadCompleteReceiver onReceive, main process is gone, kill my self...");
                    // kill自己
                    AfuPreloadCompleteListener listener = (AfuPreloadCompleteListener) AfuMetaData.newInstanceOfKey(context, "afu_preload_complete_listener");
                    if (listener != null) {
                        listener.onKillMyProcess(context, ProcessUtils2.getCurrentProcessName(context));
                    } else {
                        Process.killProcess(Process.myPid());
                    }
                }
            }).start();
        }
    }
}
