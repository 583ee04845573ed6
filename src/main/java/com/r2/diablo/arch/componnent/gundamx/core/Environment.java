/*
 * Pages are named by class-name strings, and a start call may add a Bundle of arguments, an
 * IResultListener for a result or int flags; NoIntercept variants sit beside the ones that
 * setInterceptor governs. Notifications go by name, with an optional Bundle or as a ready
 * Notification, through the NotificationCenter given to setNotificationCenter. Activities are kept
 * in a SparseArray of Stacks with push, pop, remove and finish-all operations.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Stack;

/**
 * The framework's environment: loads and starts pages, carries notifications and tracks the
 * activity stack. {@link EnvironmentImpl} is the one implementation.
 */
public interface Environment {

    /**
     * Both loaders turn a class name string into a page instance of the matching base type.
     */
    BaseFragment loadFragment(String clzName);

    BaseDialogFragment loadDialogFragment(String clzName);

    Context getApplicationContext();

    void setResourceInterceptor(ResourceInterceptor interceptor);

    void installResources(Context base, Resources resources);

    void reInitFragment(BaseFragment fragment);

    void setNotificationCenter(NotificationCenter nc);

    void registerNotification(String name, INotify notifier);

    void unregisterNotification(String name, INotify notifier);

    /**
     * Three send forms: name only, name with a Bundle, or a built Notification.
     */
    void sendNotification(String name);

    void sendNotification(String name, Bundle bundle);

    void sendNotification(Notification notify);

    void setFragmentCenter(FragmentCenter center);

    void setApplicationContext(Context context);

    SparseArray<Stack<Activity>> getActivityStack();

    Activity getCurrentActivity();

    int getActivityStackSize();

    void pushToActivityStackIfNeed(Activity activity);

    void pushToActivityStack(Activity activity);

    void removeActivity(Activity activity);

    Activity popActivityStack();

    void finishAllActivities();

    void startFragment(String clzFragment);

    void startFragment(String clzFragment, Bundle bundle);

    void startFragmentForResult(String clzFragment, IResultListener listener);

    void startFragmentForResult(String clzFragment, Bundle bundle, IResultListener listener);

    /**
     * Each NoIntercept method takes exactly the parameters of its intercepted counterpart.
     */
    void startFragmentForResultNoIntercept(String clzFragment, Bundle bundle, IResultListener listener);

    void startDialogFragment(String clzFragment, Bundle bundle);

    void startDialogFragment(String clzFragment, Bundle bundle, IResultListener listener);

    void startDialogFragmentNoIntercept(String clzFragment, Bundle bundle, IResultListener listener);

    void startFragmentWithFlag(String clzFragment, Bundle bundle, int flags);

    void startFragmentWithFlagNoIntercept(String clzFragment, Bundle bundle, int flags);

    /**
     * Takes only the class name and an optional Bundle: no listener and no flags.
     */
    void startFragmentWithPop(String clzFragment);

    void startFragmentWithPop(String clzFragment, Bundle bundle);

    void setInterceptor(EnvironmentInterceptor interceptor);
}
