/*
 * Answers questions about this app's processes by scanning ActivityManager's running-process list:
 * which pids belong to the app, which one is the main process, the current process name, and
 * whether given pids or names are alive. The name of the process hosting AfuPreloadService comes
 * from the package manager instead, and both names are cached in static fields after the first
 * successful lookup. The queries catch failures, log them and return an empty list, -1, false or
 * null. killProcesses and waitForProcessExit combine with these queries to end other processes and
 * block until they are gone.
 */
package alnevik.afu.core.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.preload.AfuPreloadService;

public class ProcessUtils2 {
    /**
     * Stays null after a failed lookup, so the next call scans again.
     */
    private static String currentProcessName;
    private static String servicProcessName;

    /**
     * Collects the app's other processes: it skips the calling pid and the process named exactly
     * like the package, and keeps those whose package list includes this package. With package
     * com.app running as com.app (100), com.app:push (200) and the caller com.app:ui (300), the
     * result is [200].
     */
    public static List<Integer> getAppProcessIds(Context context) {
        List<Integer> pids = new ArrayList<>();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null
                            && process.pid != Process.myPid()
                            && !TextUtils.equals(process.processName, context.getPackageName())
                            && process.pkgList != null
                            && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                        pids.add(process.pid);
                    }
                }
            }
        } catch (Throwable err) {
            AfuLog.warn(err);
        }
        return pids;
    }

    public static int getMainProcessId(Context context) {
        // Stays -1 when no running process carries the package name, and isPidAlive treats -1 as
        // not alive.
        int mainPid = -1;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && TextUtils.equals(process.processName, context.getPackageName())) {
                        mainPid = process.pid;
                        break;
                    }
                }
            }
        } catch (Throwable err) {
            AfuLog.warn(err);
        }
        return mainPid;
    }

    public static String getCurrentProcessName(Context context) {
        if (currentProcessName == null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process != null && Process.myPid() == process.pid) {
                            currentProcessName = process.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                AfuLog.warn(e);
            }
        }
        return currentProcessName;
    }

    public static String getPreloadProcessName(Context context) {
        if (servicProcessName == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ComponentName cn = new ComponentName(context, AfuPreloadService.class);
                // ServiceInfo.processName is the process the manifest assigns to the service, or
                // the application's process name when the service declares none.
                ServiceInfo si = pm.getServiceInfo(cn, 0);
                if (si != null) servicProcessName = si.processName;
            } catch (Exception e) {
                AfuLog.warn(e);
            }
        }
        return servicProcessName;
    }

    /**
     * True as soon as one listed pid appears among the running processes.
     */
    public static boolean isAnyProcessAlive(Context context, List<Integer> pids) {
        if (pids == null || pids.isEmpty()) return false;
        boolean isAlive = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // process.pid is boxed to Integer, so contains compares by value.
                    if (process != null && pids.contains(process.pid)) {
                        isAlive = true;
                        break;
                    }
                }
            }
        } catch (Throwable err) {
            AfuLog.warn(err);
        }
        return isAlive;
    }

    /**
     * True when this process is the one hosting AfuPreloadService, not when it carries the package
     * name; if both lookups fail, the two nulls compare equal and this returns true.
     */
    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getCurrentProcessName(context), getPreloadProcessName(context));
    }

    public static boolean isPidAlive(Context context, int pid) {
        // Negative pids, such as -1 from getMainProcessId, are reported dead without a query.
        if (pid < 0) return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && pid == process.pid) {
                        return true;
                    }
                }
            }
        } catch (Throwable err) {
            AfuLog.warn(err);
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) return false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process != null && TextUtils.equals(process.processName, processName)) {
                        return true;
                    }
                }
            }
        } catch (Throwable err) {
            AfuLog.warn(err);
        }
        return false;
    }

    public static void killProcesses(Context context, List<Integer> pids) {
        if (pids == null || pids.isEmpty()) return;
        for (Integer pid : pids) {
            // killProcess sends the kill signal without waiting; pair it with waitForProcessExit
            // to block until each process is gone.
            Process.killProcess(pid);
        }
    }

    /**
     * Polls every 200 ms with no timeout; an interrupt is logged and the loop keeps polling, since
     * catching InterruptedException clears the thread's interrupt status.
     */
    public static void waitForProcessExit(Context context, int pid) {
        while (isPidAlive(context, pid)) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException err) {
                AfuLog.error(err);
            }
        }
    }

}
