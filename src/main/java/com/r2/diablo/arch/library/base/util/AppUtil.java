/*
 * Checks the overlay-window permission and the app's foreground state, and launches the app's own
 * launch activity. The overlay permission comes from Settings.canDrawOverlays on API 23 and later,
 * and from a reflective AppOpsManager.checkOp call before that. On brands that match
 * MANUFACTURER_VIVO, the result is also ANDed with a query to a manufacturer content provider.
 * Foreground detection uses the Application from EnvironmentSettings and needs both a foreground
 * process and a top task owned by this package.
 */
package com.r2.diablo.arch.library.base.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

import java.lang.reflect.Method;
import java.util.List;

public class AppUtil {

    /**
     * 通过AppOpsManager.checkOp判断指定op是否被允许
     */
    public static boolean checkAppOpPermission(Context context, int opCode) {
        // Before KitKat the op is treated as allowed without asking AppOpsManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            int result = -1;
            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            // checkOp throws SecurityException when the op is not allowed, so a refusal can arrive
            // as an exception rather than as a return value.
            Method method = clazz.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            result = (Integer) method.invoke(mAppOpsManager, new Object[]{opCode, android.os.Process.myUid(), context.getPackageName()});
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException t) {
            L.w(t);
        } catch (Exception t){
            L.w(t);
            return true;
        }
        return false;
    }

    public static boolean checkFloatingWindowPermission(Context context) {
        boolean ok = false;
        if (Build.VERSION.SDK_INT >= 23) {
            ok = Settings.canDrawOverlays(context);
        } else {
            // 24: OP_SYSTEM_ALERT_WINDOW
            ok = checkAppOpPermission(context, 24);
        }
        String MANUFACTURER_VIVO = "vivo";
        if (MANUFACTURER_VIVO.equalsIgnoreCase(Build.BRAND)) {
            // The non-short-circuit & still runs the provider query when ok is already false; the
            // result is the AND of both checks.
            ok = ok & checkVivoFloatPermission(context);
        }
        return ok;
    }

    /**
     * 检查vivo是否开启了悬浮窗权限
     * @param context Context对象
     * @return 如果开启了悬浮窗权限或无法查询, 返回true, 否则返回false.
     */
    private static boolean checkVivoFloatPermission(Context context) {
        String pkg = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        Cursor cursor = null;
        // Starts as true, so a missing provider, no matching row, or a failed query leaves the
        // platform result unchanged.
        boolean ret = true;
        try {
            String[] selectionArgs = new String[] {
                pkg
            };
            cursor = context.getContentResolver().query(uri, null, "pkgname = ?", selectionArgs, null);
            // Reads only the first row that matches this package name.
            if (cursor != null && cursor.moveToFirst()) {
                // 0 表示允许
                int currentmode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                ret = currentmode == 0;
            }
        } catch (Exception e) {
            L.w(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public static boolean isAppForeground() {
        ComponentName componentName = getTopActivityComponent();
        return componentName != null;
    }

    /**
     * 应用处于前台时返回栈顶activity的ComponentName，否则返回null
     */
    public static ComponentName getTopActivityComponent() {
        // Same logic as ActivityUtil.getTopActivityComponent, but it uses the Application from
        // EnvironmentSettings instead of a Context passed by the caller.
        Context appCxt = EnvironmentSettings.getInstance().getApplication();
        final String packageName = appCxt.getPackageName();

        boolean isForeground = false;
        ComponentName componentName = null;
        ActivityManager aManager = (ActivityManager) appCxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pInfoList = aManager.getRunningAppProcesses();
        if (pInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo pInfo : pInfoList) {
                if (packageName.equals(pInfo.processName)) {
                    if (pInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isForeground = true;
                    }
                    break;
                }
            }
        }
        if (isForeground) {
            List<ActivityManager.RunningTaskInfo> rankList = aManager.getRunningTasks(1);
            if (rankList != null && rankList.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = rankList.get(0);
                if (runningTaskInfo != null && runningTaskInfo.topActivity != null && TextUtils.equals(packageName, runningTaskInfo.topActivity.getPackageName())) {
                    {
                        componentName = runningTaskInfo.topActivity;

                    }
                }
            }
        }
        return componentName;

    }

    public static void openHostApp() {
        try {
            Context context = EnvironmentSettings.getInstance().getApplication();
            // getLaunchIntentForPackage returns null for a package with no launch activity, and
            // the exception that follows is caught and logged.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on an Application
            // context, not on an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            L.w(e);
        }
    }
}
