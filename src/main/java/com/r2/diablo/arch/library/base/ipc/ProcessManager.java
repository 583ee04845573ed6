/*
 * The process name is worked out once and cached. isMainProcess and getMainProcessPid need the
 * Application held by EnvironmentSettings and answer false and -1 before setApplication; the name
 * itself can still come from Application.getProcessName on Android 9 and later.
 */
package com.r2.diablo.arch.library.base.ipc;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

import java.util.List;

/**
 * Tells the app's processes apart by name: the main process carries the package name, the push
 * process the {@code :channel} suffix.
 */
public class ProcessManager {
    public static final String PUSH_PROCESS_SUFFIX = ":channel";

    private static final ProcessManager INSTANCE = new ProcessManager();

    /**
     * Null until resolved; a failed lookup leaves it null, so the next call tries again.
     */
    private String mCurrentProcessName;

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentProcessName() {
        if (mCurrentProcessName == null) {
            String name = null;
            // Application.getProcessName exists only from API 28 (Android 9).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name)) {
                // Fallback: the running-process entry whose pid is our own.
                name = findProcessName(Process.myPid());
            }
            mCurrentProcessName = name;
        }
        return mCurrentProcessName;
    }

    public boolean isMainProcess() {
        Context context = EnvironmentSettings.getInstance().getApplication();
        // Main means the process name equals the package name exactly, so "com.example.app" is
        // main and "com.example.app:channel" is not.
        return context != null && TextUtils.equals(context.getPackageName(), getCurrentProcessName());
    }

    public boolean isPushProcess() {
        String name = getCurrentProcessName();
        // A null name counts as not the push process.
        return name != null && name.endsWith(PUSH_PROCESS_SUFFIX);
    }

    /** The pid of the running main process, or -1 when it is not running. */
    public int getMainProcessPid() {
        Context context = EnvironmentSettings.getInstance().getApplication();
        if (context == null) {
            return -1;
        }
        // The first entry whose name equals the package name wins.
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (TextUtils.equals(context.getPackageName(), info.processName)) {
                return info.pid;
            }
        }
        return -1;
    }

    private String findProcessName(int pid) {
        Context context = EnvironmentSettings.getInstance().getApplication();
        if (context != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null list becomes an empty list, so the callers' loops simply
        // find nothing.
        List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
        return list != null ? list : java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }
}
