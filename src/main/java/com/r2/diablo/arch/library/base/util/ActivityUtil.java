/*
 * Finds Activity instances in the current process by reading ActivityThread internals through
 * reflection, and checks through ActivityManager whether the app is in the foreground. The
 * reflective lookups walk the mActivities map of activity records and read each record's activity,
 * intent or paused field. The getTopActivityByReflection overloads first ask ActivityManager for
 * the class name of the top task's activity, then match it against each record's launching intent.
 * Failures in reflection or system calls are logged with L.w and turn into null or empty results.
 */
package com.r2.diablo.arch.library.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtil {

    /**
     * Returns the raw mActivities map of the thread that currentActivityThread reports, or null
     * when that static call yields null. Its values are framework activity records, so callers
     * read their fields by reflection.
     */
    public static Map getActivities() {
        Object obj = ReflectionUtil.invokeStatic("android.app.ActivityThread", "currentActivityThread");
        if (obj == null) {
            return null;
        }
        return (Map) ReflectionUtil.getFieldValue(obj, "mActivities");
    }

    /**
     * get Activity By name
     *
     * @return null if not running
     */
    public static Activity getActivity(String actClsName) {
        // A null or empty name can never match a class name, so it returns null right away.
        if (TextUtils.isEmpty(actClsName)) {
            return null;
        }
        try {
            // Reaches mActivities through the Application's mLoadedApk and then its
            // mActivityThread, not through the static currentActivityThread call that
            // getActivities uses.
            Application app = EnvironmentSettings.getInstance().getApplication();
            Field mLoadedApkField = ReflectionUtil.getField(Application.class, "mLoadedApk");
            Object mLoadedApk = mLoadedApkField.get(app);
            Field mActivityThreadField = ReflectionUtil.getField(mLoadedApk.getClass(), "mActivityThread");
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = ReflectionUtil.getField(mActivityThread.getClass(), "mActivities");
            Object activities = mActivitiesField.get(mActivityThread);
            // The map type is checked by class name here and with instanceof HashMap below. A map
            // of any other type matches neither branch and ends in the final null.
            if ("android.util.ArrayMap".equals(activities.getClass().getName())) {
                Map mapActivities = (Map) activities;
                if (mapActivities.values().size() == 0) {
                    return null;
                }
                Object[] records = mapActivities.values().toArray();
                for (Object record : records) {
                    Field activity = ReflectionUtil.getField(record.getClass(), "activity");
                    Object inst = activity.get(record);
                    if (inst instanceof Activity) {
                        Activity act = (Activity) inst;
                        // Matches the exact runtime class name, so a subclass of the requested
                        // activity does not count. When several instances are open, the first one
                        // in map order wins.
                        if (actClsName.equals(act.getClass().getName())) {
                            return act;
                        }
                    }
                }
            }
            if (activities instanceof HashMap) {
                HashMap mapActivities = (HashMap) activities;
                if (mapActivities.values().size() == 0) {
                    return null;
                }
                Object[] records = mapActivities.values().toArray();
                for (Object record : records) {
                    Field activity = ReflectionUtil.getField(record.getClass(), "activity");
                    Object inst = activity.get(record);
                    if (inst instanceof Activity) {
                        Activity act = (Activity) inst;
                        if (actClsName.equals(act.getClass().getName())) {
                            return act;
                        }
                    }
                }
            }
            return null;
        } catch (Exception tr) {
            L.w(tr);
        }
        return null;
    }

    /**
     * Returns the activity of the first record, in map iteration order, whose paused flag is
     * false. Returns null when every record is paused or reflection fails.
     */
    public static Activity getCurrentActivityByReflect() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method peekService = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = peekService.invoke(null);
            Field mActivityListField = activityThreadClass.getDeclaredField("mActivities");
            mActivityListField.setAccessible(true);
            Map mActivityList = (Map) mActivityListField.get(currentActivityThread);
            for (Object o : mActivityList.values()) {
                Class activityClientRecordClass = o.getClass();
                // getDeclaredField only sees fields declared on the record's own class; a missing
                // field throws, and the catch returns null.
                Field activityField = activityClientRecordClass.getDeclaredField("paused");
                activityField.setAccessible(true);
                if (activityField.getBoolean(o)) {
                    continue;
                }
                activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(o);
                return activity;
            }
        } catch (Exception tr) {
            L.w(tr);
        }
        return null;
    }

    public static Activity getTopActivityByReflection() {
        // getTopActivityName returns "" rather than null on failure, and the length check below
        // catches that case too.
        String topActivityClassName = getTopActivityName(EnvironmentSettings.getInstance().getApplication());
        if (topActivityClassName == null || topActivityClassName.length() == 0) {
            return null;
        }
        Map activities = getActivities();
        if (activities == null) {
            return null;
        }
        for (Object activityRecord : activities.values()) {
            Intent intent = (Intent) ReflectionUtil.getFieldValue(activityRecord, "intent");
            if (intent == null) {
                continue;
            }
            // Compares with the class name stored in the record's launching intent, not with the
            // runtime class of the activity object.
            if (topActivityClassName.equals(intent.getComponent().getClassName())) {
                Activity activity = (Activity) ReflectionUtil.getFieldValue(activityRecord, "activity");
                return activity;
            }
        }
        return null;
    }

    private static String getTopActivityName(Context context) {
        // Stays empty when the task list is null or the lookup throws. An empty list, for example,
        // makes get(0) throw, and the catch leaves "" in place. Callers read "" as having no top
        // activity.
        String cmdName = "";
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only the most recent task and takes its topActivity as the top activity.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null) {
                cmdName = tasks.get(0).topActivity.getClassName();
            }
        } catch (Throwable e) {
            L.w(e);
        }
        return cmdName;
    }

    /**
     * Foreground here means a top activity of this package was found, not just that the process is
     * running.
     */
    public static boolean isAppForeground(Context context) {
        ComponentName componentName = getTopActivityComponent(context);
        return componentName != null;
    }

    /**
     * 应用处于前台时返回栈顶activity的ComponentName，否则返回null
     */
    public static ComponentName getTopActivityComponent(Context context) {
        // Two checks must both pass: this package's process reports IMPORTANCE_FOREGROUND, and the
        // most recent task's top activity belongs to the same package.
        final String packageName = context.getPackageName();
        boolean isForeground = false;
        ComponentName componentName = null;
        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pInfoList = aManager.getRunningAppProcesses();
        if (pInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo pInfo : pInfoList) {
                // Assumes the main process name equals the package name. The loop stops at the
                // first matching entry even when that entry is not in the foreground.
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
                if (runningTaskInfo != null &&
                        runningTaskInfo.topActivity != null &&
                        TextUtils.equals(packageName, runningTaskInfo.topActivity.getPackageName())) {
                    componentName = runningTaskInfo.topActivity;

                }
            }
        }
        return componentName;
    }

    public static Activity getTopActivityByReflection(Context context) {
        try {
            String topActivityClassName;
            topActivityClassName = getTopActivityName(context);
            if (topActivityClassName == null || topActivityClassName.length() == 0) {
                return null;
            }
            // Unlike the no-argument version, this whole body is inside one try block, so
            // exceptions here are logged and give null.
            Object activityThread = ReflectionUtil.invokeStatic("android.app.ActivityThread", "currentActivityThread");
            if (activityThread == null) {
                return null;
            }
            Map activities = (Map) ReflectionUtil.getFieldValue(activityThread, "mActivities");
            if (activities == null) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Intent intent = (Intent) ReflectionUtil.getFieldValue(activityRecord, "intent");
                if (intent == null) {
                    continue;
                }
                if (topActivityClassName.equals(intent.getComponent().getClassName())) {
                    Activity activity = (Activity) ReflectionUtil.getFieldValue(activityRecord, "activity");
                    return activity;
                }
            }
            return null;
        } catch (Exception e) {
            L.w(e);
        }
        return null;
    }
}
