/*
 * Swaps the activity manager object cached in the framework's singleton for a dynamic proxy, so
 * every call made through that singleton passes ActivityManagerInvocationHandler first. install
 * finds the singleton, reads its current instance through get, wraps it, and writes the proxy into
 * the singleton's mInstance field. The singleton and the unwrapped instance are recorded last, and
 * restore uses them to write the original back. Each intercepted call still reaches the original
 * object, with its arguments possibly edited on the way.
 */
package alnevik.afu.core.hook;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.utils.RemoteResourceFixer;
import alnevik.afu.core.utils.ResourceIdUtils;
import alnevik.afu.core.version.VersionInfo2;

/**
 * Proxies IActivityManager: remaps the resource ids of overridePendingTransition,
 * fixes notifications passed to setServiceForeground, and tags the state saved in
 * activityStopped with the current version id.
 */
@SuppressWarnings("JavaReflectionMemberAccess")
public class ActivityManagerHook implements Hook {

    private final Context context;
    private final Resources resources;
    private final ApplicationInfo appInfo;
    private Object original;
    private Object singleton;

    public ActivityManagerHook(Context context, Resources resources,
                               ApplicationInfo appInfo) {
        this.context = context;
        this.resources = resources;
        this.appInfo = appInfo;
    }

    @SuppressLint("PrivateApi")
    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        Object singleton;
        // API levels above 25, and a preview build of 25, keep the singleton in ActivityManager as
        // IActivityManagerSingleton; older levels keep it in ActivityManagerNative as gDefault.
        // Both fields are read statically, so the class passed to get only names the owner.
        if (Build.VERSION.SDK_INT > 25 || (Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT > 0)) {
            Field singletonField = ActivityManager.class
                    .getDeclaredField("IActivityManagerSingleton");
            singletonField.setAccessible(true);
            singleton = singletonField.get(ActivityManager.class);
        } else {
            Class<?> activityManagerNativeCls = Class
                    .forName("android.app.ActivityManagerNative");
            Field gDefaultField = activityManagerNativeCls
                    .getDeclaredField("gDefault");
            gDefaultField.setAccessible(true);
            singleton = gDefaultField.get(activityManagerNativeCls);
        }

        // Reading through get returns whatever the singleton currently hands its callers, which is
        // the object the proxy must forward to.
        Method m = singleton.getClass().getMethod("get");
        m.setAccessible(true);
        Object original = m.invoke(singleton);
        Class<?> activityManagerCls = Class
                .forName("android.app.IActivityManager");
        InvocationHandler handler = new ActivityManagerInvocationHandler(
                context, resources, original, appInfo, version);
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{activityManagerCls}, handler);
        // getDeclaredField only sees fields declared on the exact class, so the lookup goes to the
        // superclass of the singleton's runtime class, where mInstance is declared.
        Field instanceField = singleton.getClass().getSuperclass()
                .getDeclaredField("mInstance");
        instanceField.setAccessible(true);
        instanceField.set(singleton, proxy);

        // Recorded only after the swap has succeeded; if any step above throws, both stay null and
        // restore leaves the singleton untouched.
        this.original = original;
        this.singleton = singleton;

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        try {
            Object mSingleton = singleton;
            Object mOriginal = original;
            if (mOriginal != null && mSingleton != null) {
                Field instanceField = mSingleton.getClass().getSuperclass()
                        .getDeclaredField("mInstance");
                instanceField.setAccessible(true);
                instanceField.set(mSingleton, mOriginal);
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public String name() {
        return "activity_manager";
    }

    public static class ActivityManagerInvocationHandler implements
            InvocationHandler {

        private final Context context;
        private final Resources resources;
        /**
         * The unproxied activity manager; every call, edited or not, is forwarded to it at the end
         * of invoke.
         */
        private final Object target;
        private final RemoteResourceFixer notificationFixer;
        private final VersionInfo2 version;

        public ActivityManagerInvocationHandler(
                Context context, Resources resources, Object target,
                ApplicationInfo appInfo, VersionInfo2 version) {
            this.context = context;
            this.resources = resources;
            this.target = target;
            this.notificationFixer = new RemoteResourceFixer(
                    context, resources, appInfo);
            this.version = version;
        }

        /**
         * Delegates to ResourceIdUtils.translateResIdSafe with the context's resources, the
         * resources given to the hook and the context's package name; how the id is matched is
         * decided there.
         */
        private int getResId(int id) {
            return ResourceIdUtils.translateResIdSafe(id,
                    context.getResources(), resources, context.getPackageName(), 0);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            String methodName = method.getName();
            // overridePendingTransition carries the enter and exit animation ids at argument
            // positions 2 and 3; both are replaced by their translated ids before forwarding.
            if ("overridePendingTransition".equals(methodName)) {
                args[2] = getResId((Integer) args[2]);
                args[3] = getResId((Integer) args[3]);
            } else if ("setServiceForeground".equals(methodName)) {
                // Every Notification among the arguments is fixed in place before forwarding;
                // other arguments pass through unchanged.
                for (Object arg : args) {
                    if (arg instanceof Notification) {
                        notificationFixer.fixNotification((Notification) arg);
                    }
                }
            } else if ("activityStopped".equals(methodName)) {
                // Stamps the saved state Bundle at argument 1 with the current version tag under
                // afu:version.id; ActivityThreadHandlerHook reads the same key at launch and drops
                // state whose tag differs. A null or non-Bundle argument is skipped.
                String versionId = version.getVersionTag();
                AfuLog.debug("activityStopped, currentVersionId=" + versionId);
                if (args[1] instanceof Bundle) {
                    ((Bundle) args[1]).putString("afu:version.id", versionId);
                }
            }

            // Reflection wraps exceptions thrown by the target in InvocationTargetException;
            // unwrapping rethrows the target's own exception, so callers see the same exception as
            // without the proxy.
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
