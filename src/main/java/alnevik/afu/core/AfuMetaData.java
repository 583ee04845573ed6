/*
 * Reads this app's manifest meta-data by key and can create an instance of the class named there;
 * both return null on any failure and log it.
 */
package alnevik.afu.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import alnevik.afu.core.log.AfuLog;

public class AfuMetaData {

    public static final String BUNDLE_TYPE = "afu_bundle_type";

    public static final String PACK_TYPE = "afu_pack_type";

    public static final String BASELINE = "afu_baseline";

    public static final String PACKAGE_CHECKER = "afu_package_checker";

    public static final String PRELOAD_COMPLETE_LISTENER = "afu_preload_complete_listener";

    public static final String STAT_REPORTER = "afu_stat_reporter";

    public static String getMetaData(Context context, String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String metaObject = null;
            if (metaData != null && !TextUtils.isEmpty(key)) {
                // String.valueOf turns a missing key into the text "null" rather than null, which
                // newInstanceOfKey checks for.
                metaObject = String.valueOf(metaData.get(key));
            }
            return metaObject;
        } catch (Exception e) {
            AfuLog.warn(e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstanceOfKey(Context context, String key) {
        T t = null;
        try {
            String clsName = getMetaData(context, key);
            if (TextUtils.isEmpty(clsName) || "null".equals(clsName)) {
                return null;
            }
            ClassLoader classLoader = context.getClassLoader();
            Class<?> clazz = classLoader.loadClass(clsName);
            t = (T) clazz.newInstance();
        } catch (Throwable e) {
            AfuLog.warn("newInstanceOfKey: " + key);
            AfuLog.warn(e);
        }
        return t;
    }
}
