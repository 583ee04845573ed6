/*
 * Keeps track of live and visible activities and tells registered listeners when the app as a
 * whole moves between foreground and background. The class is attached as an Application lifecycle
 * callback: create and destroy maintain a list of live activity names, while start and stop
 * maintain a stack of visible ones. The first push onto the empty visible stack fires the
 * foreground event, and the stop that empties it fires the background event. Listeners are added
 * and removed on the main thread, and each notification walks a snapshot of the listener list.
 */
package com.r2.diablo.arch.library.base.environment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ActivityStatusManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one set of lists
     * and listeners.
     */
    private static final ActivityStatusManager INSTANCE = new ActivityStatusManager();

    /**
     * Holds fully qualified class names with no instance hash, so one entry covers every instance
     * of that class.
     */
    private final HashSet<String> mForegroundIgnoreActivityClassNames = new HashSet<>();
    /**
     * Holds one generated name for each created and not yet destroyed activity instance.
     */
    private final List<String> mActivityNameList = new ArrayList<>();
    /**
     * Holds the generated names of activities that have started and not yet stopped; emptiness of
     * this stack is what isAppForeground reports.
     */
    private final Stack<String> mShowingActivityNameStack = new Stack<>();
    /**
     * Changed only through runOnUiThread, so additions and removals happen on the main thread.
     */
    private final List<AppStatusListener> mAppStatusListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Add created Activity to activity name list
     */
    private void dispatchActivityCreate(Activity activity) {
        if (activity != null) {
            String activityName = generateName(activity);
            // A second create callback for the same instance is dropped, so the list holds each
            // name at most once.
            if (mActivityNameList.contains(activityName)) {
                return;
            }
            mActivityNameList.add(activityName);

            // 是否需要忽略该activity（结果未使用）
            boolean ignoreActivity = mForegroundIgnoreActivityClassNames.contains(activity.getClass().getName());

        }
    }

    /**
     * Remove finished Activity from activity name list
     */
    private void dispatchActivityDestroy(Activity activity) {
        if (activity != null) {
            String activityName = generateName(activity);
            // Removing a name that is not present leaves the list unchanged.
            mActivityNameList.remove(activityName);
        }
    }

    /**
     * 如果App进入前台
     */
    private void dispatchActivityStart(Activity activity) {
        if (activity != null) {
            boolean ignoreActivity = mForegroundIgnoreActivityClassNames.contains(activity.getClass().getName());
            // Activities of an ignored class never enter the stack, so they can neither bring the
            // app to the foreground nor keep it there.
            if (ignoreActivity) {
                return;
            }
            String activityName = generateName(activity);
            // One instance is counted only once even if it is started again without an intervening
            // stop.
            if (mShowingActivityNameStack.contains(activityName)) {
                return;
            }
            mShowingActivityNameStack.push(activityName);
            // Only the transition from empty to one entry counts. For example, A starts to give
            // [A] and notifies; B then starts to give [A, B] with no notification.
            if (mShowingActivityNameStack.size() == 1) {
                // 如果App进入前台
                notifyOnAppIntoForeground();
            }
        }
    }

    /**
     * 如果App退回后台
     */
    private void dispatchActivityStop (Activity activity) {
        if (activity != null) {
            String activityName = generateName(activity);
            // Continuing the example, A stopping leaves [B] with no event, and B stopping empties
            // the stack and fires the background notification.
            mShowingActivityNameStack.remove(activityName);
            if (mShowingActivityNameStack.isEmpty()) {
                // 如果App退回后台
                notifyOnAppIntoBackground();
            }
        }
    }

    /** The app-wide instance; EnvironmentSettings registers it with the Application. */
    public static ActivityStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isAppForeground() {
        // True while at least one non-ignored activity has started and not stopped.
        return !mShowingActivityNameStack.isEmpty();
    }

    /**
     * Null or empty names are skipped. A name added after its activity has started does not take
     * that activity off the stack.
     */
    public void addForegroundIgnoreActivityClassName(String activityClassName) {
        if (!TextUtils.isEmpty(activityClassName)) {
            mForegroundIgnoreActivityClassNames.add(activityClassName);
        }
    }

    @NonNull
    private static String generateName(@NonNull Object activity) {
        // The class name is joined with the instance hash code, such as a class name followed by
        // 12345, so two instances of one class get different names.
        return activity.getClass().getName() + activity.hashCode();
    }

    // 如果App进入前台
    private void notifyOnAppIntoForeground() {
        // Iterating a copy lets a listener register or unregister from inside its own callback
        // without disturbing this loop.
        List<AppStatusListener> list = new ArrayList<>(mAppStatusListeners);
        for (AppStatusListener appStatusListener : list) {
            if (appStatusListener != null) {
                appStatusListener.onAppIntoForeground();
            }
        }

    }

    // 如果App退回后台
    private void notifyOnAppIntoBackground() {
        // Uses a snapshot for the same reason as the foreground notification.
        List<AppStatusListener> list = new ArrayList<>(mAppStatusListeners);
        for (AppStatusListener appStatusListener : list) {
            if (appStatusListener != null) {
                appStatusListener.onAppIntoBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatchActivityCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        dispatchActivityStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        dispatchActivityStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // do nothing
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchActivityDestroy(activity);
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the change happens at once; from any other thread it is posted, so it
        // has not happened yet when the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @MainThread
    public void registerAppStatusListener(final AppStatusListener listener) {
        if (listener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppStatusListeners.add(listener);
            }
        });
    }

    @MainThread
    public void unregisterAppStatusListener(final AppStatusListener listener) {
        if (listener == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppStatusListeners.remove(listener);
            }
        });
    }

    /**
     * App进入后台和前台的监听
     */
    public interface AppStatusListener {

        /**
         * 如果App进入前台,此方法运行在UI线程
         */
        void onAppIntoForeground();

        /**
         * 如果App退回后台,此方法运行在UI线程
         */
        void onAppIntoBackground();
    }
}
