/*
 * Replaces the package manager binder in two places, the sPackageManager field of the
 * activity-thread object and the mPM field of the context's PackageManager, with one proxy, so
 * lookups through either path see patched results. The handler always calls the original first and
 * then edits only results describing this context's package, filling application info and
 * component info from VersionInfo2; results for other packages come back unchanged. install also
 * empties a vendor API cache when one exists so cached package data is fetched again. restore
 * writes the original back into both fields, each in its own try so one failure does not block the
 * other.
 */
package alnevik.afu.core.hook;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.version.VersionInfo2;

/**
 * Proxies IPackageManager so that the package, application and component info it
 * returns for this package describe the loaded version: getPackageInfo,
 * getApplicationInfo, getActivityInfo, getReceiverInfo, getServiceInfo,
 * getProviderInfo, resolveContentProvider, resolveIntent, resolveService,
 * queryIntentActivities, queryIntentActivityOptions, queryIntentReceivers,
 * queryIntentServices, queryIntentContentProviders and queryContentProviders.
 */
@SuppressWarnings({"JavaReflectionMemberAccess", "PrivateApi"})
public class PackageManagerHook implements Hook {

    private final Context context;
    private final Object activityThread;
    // Set after both fields hold the proxy; while null, restore does nothing.
    private Object originalPm;

    public PackageManagerHook(Context context, Object activityThread) {
        this.context = context;
        this.activityThread = activityThread;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        Field sPackageManagerField = activityThread.getClass()
                .getDeclaredField("sPackageManager");
        sPackageManagerField.setAccessible(true);
        Object original = sPackageManagerField.get(activityThread);
        Class<?> iPackageManagerCls = Class.forName("android.content.pm.IPackageManager");
        InvocationHandler handler = new PackageManagerInvocationHandler(original, context,
                version);
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{iPackageManagerCls}, handler);
        // The context's PackageManager holds its own mPM reference, so changing sPackageManager
        // alone would leave it calling the unproxied binder; both get the same proxy.
        PackageManager packageManager = context.getPackageManager();
        Field mPmField = packageManager.getClass().getDeclaredField("mPM");
        mPmField.setAccessible(true);
        mPmField.set(packageManager, proxy);
        sPackageManagerField.set(activityThread, proxy);

        this.originalPm = original;

        // Clear Huawei's cached application and package info, where present
        try {
            // Every failure here, including the class not existing, is swallowed, so install
            // succeeds on devices without this cache. The app-info cache is cleared in a nested
            // try so that a failure there does not stop the package-info cache from being cleared.
            Class<?> cacheManagerCls = Class.forName("huawei.android.app.HwApiCacheMangerEx");
            Field f = cacheManagerCls.getDeclaredField("sInstance");
            f.setAccessible(true);
            Object manager = f.get(cacheManagerCls);
            try {
                f = cacheManagerCls.getDeclaredField("sAppInfoCache");
                f.setAccessible(true);
                Map<?, ?> cache = (Map<?, ?>) f.get(manager);
                cache.clear();
            } catch (Throwable e) {
            }
            f = cacheManagerCls.getDeclaredField("sPackageInfoCache");
            f.setAccessible(true);
            Map<?, ?> cache = (Map<?, ?>) f.get(manager);
            cache.clear();
        } catch (Throwable e) {
        }

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        Object mOriginalPm = originalPm;
        if (mOriginalPm != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Field mPmField = packageManager.getClass()
                        .getDeclaredField("mPM");
                mPmField.setAccessible(true);
                mPmField.set(packageManager, mOriginalPm);
            } catch (Throwable e) {
                AfuLog.warn(e);
            }
            try {
                Field sPackageManagerField = activityThread.getClass()
                        .getDeclaredField("sPackageManager");
                sPackageManagerField.setAccessible(true);
                sPackageManagerField.set(activityThread, mOriginalPm);
            } catch (Throwable e) {
                AfuLog.warn(e);
            }
        }
    }

    @Override
    public String name() {
        return "pm";
    }

    public static class PackageManagerInvocationHandler implements InvocationHandler {

        private final Object original;
        /**
         * Used only for getPackageName on each call, which picks the package whose results get
         * patched.
         */
        private final Context context;
        private final VersionInfo2 version;

        public PackageManagerInvocationHandler(Object original, Context context,
                                               VersionInfo2 version) {
            this.original = original;
            this.context = context;
            this.version = version;
        }

        /**
         * Patches whichever of activityInfo, serviceInfo and providerInfo is set and belongs to
         * pkgName; a null info or a component from another package is left as is. providerInfo
         * exists on ResolveInfo only from API 19, hence the check.
         */
        private void fixResolveInfo(ResolveInfo info, String pkgName) {
            if (info != null) {
                if (info.activityInfo != null && pkgName.equals(info.activityInfo.packageName)) {
                    version.fillComponentInfo(info.activityInfo);
                }
                if (info.serviceInfo != null && pkgName.equals(info.serviceInfo.packageName)) {
                    version.fillComponentInfo(info.serviceInfo);
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    if (info.providerInfo != null && pkgName.equals(info.providerInfo.packageName)) {
                        version.fillComponentInfo(info.providerInfo);
                    }
                }

            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            Object result;
            try {
                // The original call runs first and its result is what gets edited; if it throws,
                // the exception is unwrapped and rethrown with no patching.
                result = method.invoke(original, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String packageName = context.getPackageName();
            String methodName = method.getName();
            // Patched only when args[0], the queried package name, equals this context's package;
            // then application info, version code and name, and any listed activities come from
            // the loaded version. Example: a query for this package that returns activities has
            // each one passed through fillComponentInfo, while a query for another package falls
            // through and returns the result unmodified.
            if ("getPackageInfo".equals(methodName)) {
                if (packageName.equals(args[0])) {
                    PackageInfo packageInfo = (PackageInfo) result;
                    if (packageInfo != null) {
                        version.fillApplicationInfo(packageInfo.applicationInfo);

                        // Report the version code and name of the loaded version.
                        PackageInfo original = version.getPackageInfo();
                        packageInfo.versionCode = original.versionCode;
                        packageInfo.versionName = original.versionName;

                        if (packageInfo.activities != null) {
                            for (ActivityInfo info : packageInfo.activities) {
                                version.fillComponentInfo(info);
                            }
                        }
                    }
                    return packageInfo;
                }
            } else if ("getApplicationInfo".equals(methodName)) {
                if (packageName.equals(args[0])) {
                    ApplicationInfo info = (ApplicationInfo) result;
                    version.fillApplicationInfo(info);
                }
            } else if ("getActivityInfo".equals(methodName) || "getReceiverInfo".equals(methodName)) {
                ActivityInfo info = (ActivityInfo) result;
                if (info != null && packageName.equals(info.packageName)) {
                    version.fillComponentInfo(info);
                }
                return info;
            } else if ("getServiceInfo".equals(methodName)) {
                ServiceInfo info = (ServiceInfo) result;
                if (info != null && packageName.equals(info.packageName)) {
                    version.fillComponentInfo(info);
                }
                return info;
            } else if ("getProviderInfo".equals(methodName) || "resolveContentProvider".equals(methodName)) {
                ProviderInfo info = (ProviderInfo) result;
                if (info != null && packageName.equals(info.packageName)) {
                    version.fillComponentInfo(info);
                }
                return info;
            } else if ("resolveIntent".equals(methodName) || "resolveService".equals(methodName)) {
                ResolveInfo info = (ResolveInfo) result;
                fixResolveInfo(info, packageName);
                return info;
            } else if ("queryIntentActivities".equals(methodName) || "queryIntentActivityOptions".equals(methodName) ||
                    "queryIntentReceivers".equals(methodName) ||
                    "queryIntentServices".equals(methodName) || "queryIntentContentProviders".equals(methodName)) {
                // From API 24 these queries return a wrapper exposing getList; earlier levels
                // return the List itself. If getList cannot be called, the failure is logged and
                // the result is returned unpatched.
                if (result != null) {
                    List<ResolveInfo> list;
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            Method gm = result.getClass().getMethod("getList");
                            list = (List<ResolveInfo>) gm.invoke(result);
                        } catch (Exception e) {
                            AfuLog.warn(e);
                            list = null;
                        }
                    } else {
                        list = (List<ResolveInfo>) result;
                    }
                    if (list != null) {
                        for (ResolveInfo info : list) {
                            fixResolveInfo(info, packageName);
                        }
                    }
                }
            } else if ("queryContentProviders".equals(methodName)) {
                if (result != null) {
                    List<ProviderInfo> list;
                    // queryContentProviders returns the wrapper from API 23, hence its own
                    // threshold; each provider of this package is patched in place and others are
                    // skipped.
                    if (Build.VERSION.SDK_INT >= 23) {
                        try {
                            Method gm = result.getClass().getMethod("getList");
                            list = (List<ProviderInfo>) gm.invoke(result);
                        } catch (Exception e) {
                            AfuLog.warn(e);
                            list = null;
                        }
                    } else {
                        list = (List<ProviderInfo>) result;
                    }
                    if (list != null) {
                        for (ProviderInfo info : list) {
                            if (info != null && packageName.equals(info.packageName)) {
                                version.fillComponentInfo(info);
                            }
                        }
                    }
                }
            }
            // Methods not listed above, and lookups that matched another package, return the
            // original result unchanged.
            return result;
        }
    }
}
