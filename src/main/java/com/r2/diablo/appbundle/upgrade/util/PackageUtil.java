/*
 * Wraps PackageManager and ActivityManager for the upgrade code. It looks up installed packages,
 * APK archives, versions and meta-data, renders an app icon to a Bitmap, launches another app and
 * closes this one. Most lookups turn failures or absent data into null, 0, -1 or "" rather than
 * throwing. getPackageMetaInfo alone throws, and the two baseline getters built on it turn its
 * exceptions back into null. getPackageInfo(Context) asks for GET_META_DATA so its result carries
 * the meta-data those getters read.
 */
package com.r2.diablo.appbundle.upgrade.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * 应用包信息辅助类
 */
public class PackageUtil {

    /**
     * Meta-data key whose value getAfuBaselineNoThrow returns, with getDiabloBaselineNoThrow using
     * the key below in the same way.
     */
    public static final String META_DATA_KEY_AFU_BASELINE = "afu_baseline";

    public static final String META_DATA_KEY_DIABLO_BASELINE = "diablo_baseline";

    /**
     * 判断应用（apk）是否已经安装
     *
     * @param pkgName 包名
     * @return 是否已经安装
     */
    public static boolean appIsInstalled(Context context, String pkgName) {
        // getPackageInfo logs and returns null when the lookup throws, for example when no package
        // has that name, so null means the package is not installed or not visible to this app.
        PackageInfo pInfo = getPackageInfo(context, pkgName);
        return (pInfo != null);
    }

    /**
     * 完全退出应用，和 finishActivity 不同
     */
    public static void exitApp(Context context) {
        // From API 21, every task of this app is finished and removed from recents, and the method
        // returns. The Activity fallback below runs only before API 21 or when no manager or task
        // was found.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                if (!appTaskList.isEmpty()) {
                    for (ActivityManager.AppTask appTask : appTaskList) {
                        appTask.finishAndRemoveTask();
                    }
                    return;
                }
            }
        }
        // A non-Activity context reaching this point leaves the app running.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static Intent generateAppIntent(Context context, String pkgName, String action, String uri) {
        Intent intent = null;
        // With an action, the intent is implicit but limited to pkgName when one is given, and an
        // unparsable uri is dropped silently. Without an action, the package's own launch intent
        // is used, which is null when the package has no launcher entry.
        if (action != null) {
            intent = new Intent(action);
            if (uri != null) {
                try {
                    intent.setData(Uri.parse(uri));
                } catch (Exception e) {
                }
            }
            if (pkgName != null) {
                intent.setPackage(pkgName);
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        }
        return intent;
    }

    /**
     * Returns null for a null PackageInfo and for each failure getPackageMetaInfo reports (no
     * application info, no meta-data, an empty value), logging the stack trace in that case.
     */
    public static String getAfuBaselineNoThrow(PackageInfo pi) {
        if (pi != null) {
            try {
                return getPackageMetaInfo(pi, META_DATA_KEY_AFU_BASELINE);
            } catch (Throwable e) {
                AfuLogger.e("getAfuBaselineNoThrow: %s", Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据路径获取 apk 版本号
     *
     * @param filePath   APK文件路径
     * @return apk 版本号
     */
    public static int getApkVersion(Context context, String filePath) {
        // Parses the APK at filePath without installing it; a file that cannot be parsed gives
        // version code 0.
        PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 1);
        return apkInfo != null ? apkInfo.versionCode : 0;
    }

    /**
     * 获取 apk 版本名称
     *
     * @param filePath apk 文件路径
     * @return apk 版本名称
     */
    public static String getApkVersionName(Context context, String filePath) {
        PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 1);
        return apkInfo != null ? apkInfo.versionName : "";
    }

    /**
     * 获取应用的内部区分版本号
     *
     * @param pkgName 包名
     * @return 应用版本号
     */
    public static int getAppVersion(Context context, String pkgName) {
        PackageInfo pInfo = getPackageInfo(context, pkgName);
        // 0 means the package was not found, which differs from getVersionCode's -1 failure value
        // for this app.
        return pInfo != null ? pInfo.versionCode : 0;
    }

    /**
     * Synchronized on the class, so concurrent icon renders run one at a time.
     */
    public synchronized static Bitmap getBitmap(Context context, String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            icon = pm.getApplicationIcon(pm.getApplicationInfo(packageName, 0));
            // Adaptive icons (API 26+) are not BitmapDrawables, so their background and foreground
            // layers are stacked in a LayerDrawable and drawn onto an ARGB_8888 bitmap of the
            // layers' intrinsic size.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {

                Drawable[] drr = new Drawable[2];
                drr[0] = ((AdaptiveIconDrawable) icon).getBackground();
                drr[1] = ((AdaptiveIconDrawable) icon).getForeground();

                LayerDrawable layerDrawable = new LayerDrawable(drr);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);

                return bitmap;
            }

            // Any other icon is cast to BitmapDrawable; a different drawable type throws
            // ClassCastException, which the catch logs and turns into null, as it also does for an
            // unknown package.
            return ((BitmapDrawable) icon).getBitmap();
        } catch (Exception ex) {
            AfuLogger.e(ex);

            return null;
        }
    }

    public static String getDiabloBaselineNoThrow(PackageInfo pi) {
        if (pi != null) {
            try {
                return getPackageMetaInfo(pi, META_DATA_KEY_DIABLO_BASELINE);
            } catch (Throwable e) {
                AfuLogger.e("getDiabloBaselineNoThrow: %s", Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getMetaData(Context context, String metaDataKey) {
        String ret = null;
        // Reads a string from this app's own application meta-data. A null key is warned about and
        // returns null, and a missing key returns null. A lookup error or an absent meta-data
        // Bundle is logged as a warning and also returns null.
        if (metaDataKey == null) {

            AfuLogger.w("Argument 'metaDataKey' should not be null!");
            return ret;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ret = applicationInfo.metaData.getString(metaDataKey);
        } catch (Exception e) {
            AfuLogger.w("Exception on getMetaData(), key: %s", metaDataKey);

            AfuLogger.w(e);
        }
        return ret;
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            // Looks up this app's own package; any failure is logged at error level and null is
            // returned.
            packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            AfuLogger.e(e);

        }
        return packageInfo;
    }

    /**
     * Each missing level throws IllegalStateException with its own message. For example, no
     * meta-data Bundle gives "null meta data", and an empty value for key "afu_baseline" gives "no
     * afu_baseline".
     */
    public static final String getPackageMetaInfo(PackageInfo pi, String metaDataKey) throws IllegalStateException {
        if (pi == null || pi.applicationInfo == null) {
            throw new IllegalStateException("null package");
        }
        Bundle bundle = pi.applicationInfo.metaData;
        if (bundle == null) {
            throw new IllegalStateException("null meta data");
        }
        String metaValue = bundle.getString(metaDataKey);
        if (TextUtils.isEmpty(metaValue)) {
            throw new IllegalStateException("no " + metaDataKey);
        }
        return metaValue;
    }

    /**
     * 获取应用的内部区分版本号
     *
     * @return 应用版本号
     */
    public static int getVersionCode(Context context) {
        // -1 marks a failed lookup, which is logged as a warning.
        int code = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (Exception e) {
            AfuLogger.w(e);

        }
        return code;
    }

    /**
     * 获取应用的版本名称
     *
     * @return 应用版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            AfuLogger.w(e);

        }
        return versionName;
    }

    /**
     * 打开指定包名的应用
     *
     * @param pkgName 包名
     * @return 应用是否成功打开
     */
    public static boolean openAppLauncher(Context context, String pkgName) {
        // A null action and uri make generateAppIntent fall back to the package's launch intent.
        return PackageUtil.openAppLauncher(context, pkgName, null, null);
    }

    public static void startTargetPackage(Context ctx, String targetPackage) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            // A missing package is printed and ends the method without starting anything.
            pi = pm.getPackageInfo(targetPackage, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }
        try {
            Intent localIntent1 = new Intent("android.intent.action.MAIN", null);
            localIntent1.addCategory("android.intent.category.LAUNCHER");
            localIntent1.setPackage(pi.packageName);
            // Takes the first launcher activity the package declares. An empty result makes next()
            // throw NoSuchElementException, which the catch below logs, so a package with no
            // launcher activity ends there rather than at the null check.
            ResolveInfo localResolveInfo = ((ResolveInfo) pm.queryIntentActivities(localIntent1, 0).iterator().next());

            if (localResolveInfo == null) {
                return;
            }

            // get the package and class name
            String packageName = localResolveInfo.activityInfo.packageName;
            String className = localResolveInfo.activityInfo.name;

            localIntent1 = new Intent("android.intent.action.MAIN");
            localIntent1.addCategory("android.intent.category.LAUNCHER");
            ComponentName componentName = new ComponentName(packageName, className);
            localIntent1.setComponent(componentName);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            // BROUGHT_TO_FRONT and RESET_TASK_IF_NEEDED bring an existing task of that app
            // forward, much as a launcher tap would.
            if (!(ctx instanceof Activity)) {
                localIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            localIntent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            localIntent1.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ctx.startActivity(localIntent1);
        } catch (Exception ex) {
            AfuLogger.e(ex);
        }
    }

    /**
     * 打开指定应用
     *
     * @param pkgName 要打开的APP包名
     * @param action  Intent 的 action，为空时使用应用的启动 Intent
     * @param uri     Intent 的数据地址
     * @return 打开是否成功
     */
    public static boolean openAppLauncher(Context context, String pkgName, String action, String uri) {
        Intent intent = generateAppIntent(context, pkgName, action, uri);
        if (intent != null) {
            try {
                // setFlags replaces any flags already on the intent with NEW_TASK alone, which
                // also lets a non-Activity context start it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // A start failure, such as no activity matching the intent, is reported as false
                // rather than thrown.
                return false;
            }
        }
        return false;
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 returns basic package data without meta-data; a not-found or other error is
            // logged as a warning and null is returned.
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            AfuLogger.w(e);

        }
        return packageInfo;
    }


}
