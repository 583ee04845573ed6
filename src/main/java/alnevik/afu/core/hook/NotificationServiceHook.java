/*
 * Replaces the static sService binder in NotificationManager with a proxy whose handler fixes each
 * Notification argument through RemoteResourceFixer and then forwards the call to the saved
 * service. install calls getService before reading sService so the field holds the service itself
 * when it is captured. The unwrapped service is kept for restore, which writes it back only if
 * install got that far.
 */
package alnevik.afu.core.hook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.utils.RemoteResourceFixer;
import alnevik.afu.core.version.VersionInfo2;

/**
 * Proxies INotificationManager so that every notification passed to it is fixed
 * before the call goes on to the original service.
 */
public class NotificationServiceHook implements Hook {
    private final Context context;
    private final ApplicationInfo appInfo;
    private final Resources resources;
    /**
     * Set only after the proxy is in place; while null, restore does nothing.
     */
    private Object service;

    public NotificationServiceHook(Context context,
                                   Resources resources, ApplicationInfo appInfo) {
        this.context = context;
        this.resources = resources;
        this.appInfo = appInfo;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        Method getServiceMethod = NotificationManager.class.getDeclaredMethod(
                "getService");
        getServiceMethod.setAccessible(true);
        // Called for its effect on sService only; the returned value is discarded and the field is
        // read below instead.
        getServiceMethod.invoke(NotificationManager.class);

        Field sServiceField = NotificationManager.class
                .getDeclaredField("sService");
        sServiceField.setAccessible(true);
        Object sService = sServiceField.get(NotificationManager.class);
        Class<?> notificationManagerCls = Class
                .forName("android.app.INotificationManager");
        InvocationHandler handler = new NotificationInvocationHandler(context,
                resources, sService, appInfo);
        sServiceField.set(NotificationManager.class, Proxy
                .newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{notificationManagerCls}, handler));

        this.service = sService;

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        try {
            Object mService = service;
            if (mService != null) {
                Field sServiceField = NotificationManager.class
                        .getDeclaredField("sService");
                sServiceField.setAccessible(true);
                sServiceField.set(NotificationManager.class, mService);
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public String name() {
        return "notification_service";
    }

    public static class NotificationInvocationHandler implements
            InvocationHandler {
        /**
         * The unproxied service captured at install; every call is forwarded to it.
         */
        private final Object service;
        private final RemoteResourceFixer notificationFixer;

        public NotificationInvocationHandler(Context context,
                                             Resources resources, Object service, ApplicationInfo appInfo) {
            this.service = service;
            this.notificationFixer = new RemoteResourceFixer(
                    context, resources, appInfo);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            // args is null for methods without parameters, hence the guard; each Notification is
            // fixed in place before the service sees it, and other arguments pass through.
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof Notification) {
                        notificationFixer.fixNotification((Notification) arg);
                    }
                }
            }
            // Unwrapping InvocationTargetException rethrows the service's own exception to the
            // caller of the proxy.
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
