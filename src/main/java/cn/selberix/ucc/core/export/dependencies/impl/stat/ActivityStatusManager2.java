/*
 * Tracks activity lifecycle events in one shared instance to tell when the whole app moves between
 * foreground and background. Create and destroy events keep a list of live activity keys, which
 * clears the root activity once the last one is destroyed. Start and stop events keep the visible
 * keys, and the first start, or the stop that empties them, fires the listener callbacks. Nothing
 * is tracked until the instance is registered with the Application.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.WeakHashMap;

public class ActivityStatusManager2 implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityStatusManager";

    private static ActivityStatusManager2 sInstance;

    /**
     * Set only from outside through setRootActivity, and reset to null when the last created
     * activity is destroyed.
     */
    private String rootActivity;

    /**
     * Class names whose start events are not counted, so such an activity can be shown without
     * raising a foreground callback.
     */
    private final HashSet<String> ignoredActivities = new HashSet<>();
    /**
     * Keys of created, not yet destroyed activities; ignored classes are still recorded here.
     */
    private final List<String> createdActivities = new ArrayList<>();
    /**
     * Keys of started, not yet stopped activities. It is only searched and removed by key, never
     * popped, so the stack order has no effect.
     */
    private final Stack<String> startedActivities = new Stack<>();
    /**
     * Listeners are held as weak keys, so one with no other strong reference can be collected and
     * dropped; the values are always null.
     */
    private final WeakHashMap<AppStateListener, Void> appStateListeners = new WeakHashMap<>();

    private ActivityStatusManager2() {
    }

    public interface AppStateListener {
        /**
         * 当程序从后台切换到前台时回调
         */
        void onAppIntoForeground();

        /**
         * 当程序从前台切换到后台时回调
         */
        void onAppIntoBackground();
    }

    public void addIgnoredActivity(String activity) {
        if (!TextUtils.isEmpty(activity)) {
            ignoredActivities.add(activity);
        }
    }

    public String getRootActivity() {
        return rootActivity;
    }

    public void setRootActivity(String rootActivity) {
        Log.d(TAG, "ActivityStatusManager onNewPullUpFrom root=" + rootActivity);
        this.rootActivity = rootActivity;
    }

    public void addAppStateListener(AppStateListener appStateListener) {
        if (appStateListener == null) {
            return;
        }
        appStateListeners.put(appStateListener, null);
    }

    public void removeAppStateListener(AppStateListener appStateListener) {
        if (appStateListener == null) {
            return;
        }
        appStateListeners.remove(appStateListener);
    }

    private void handleCreated(Activity activity) {
        if (activity == null) {
            return;
        }
        String key = getActivityKey(activity);
        // A second create event for the same instance is ignored, so the list holds each key once.
        if (createdActivities.contains(key)) {
            return;
        }
        Log.d(TAG, "ActivityStatusManager onActivityCreate " + key);
        createdActivities.add(key);
    }

    private void handleDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }
        String key = getActivityKey(activity);
        createdActivities.remove(key);
        if (createdActivities.isEmpty()) {
            rootActivity = null;
        }
        Log.d(TAG, "ActivityStatusManager onActivityDestroy " + key + " root=" + rootActivity);
    }

    private void handleStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        // Ignored classes are matched by their plain class name, not by the instance key.
        if (ignoredActivities.contains(activity.getClass().getName())) {
            return;
        }
        String key = getActivityKey(activity);
        if (startedActivities.contains(key)) {
            return;
        }
        Log.d(TAG, "ActivityStatusManager onActivityStart " + key);
        startedActivities.push(key);
        // A size of 1 right after a push means the set was empty, so the app has just come to the
        // foreground.
        if (startedActivities.size() == 1) {
            notifyAppIntoForeground();
        }
    }

    private void handleStopped(Activity activity) {
        if (activity == null) {
            return;
        }
        String key = getActivityKey(activity);
        Log.d(TAG, "ActivityStatusManager onActivityStop " + key);
        startedActivities.remove(key);
        if (startedActivities.isEmpty()) {
            notifyAppIntoBackground();
        }
    }

    /**
     * The class name followed by hashCode(): for example, "com.app.MainActivity" and 12345 give
     * "com.app.MainActivity12345", so two instances of one class get different keys.
     */
    private static String getActivityKey(Object activity) {
        return activity.getClass().getName() + activity.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        handleCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handleStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        handleStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        handleDestroyed(activity);
    }

    public static ActivityStatusManager2 getInstance() {
        if (sInstance == null) {
            synchronized (ActivityStatusManager2.class) {
                if (sInstance == null) {
                    sInstance = new ActivityStatusManager2();
                }
            }
        }
        return sInstance;
    }

    private void notifyAppIntoBackground() {
        Log.i(TAG, "ActivityStatusManager app into background!");
        // Iterates over a copy so that a listener may add or remove listeners during its callback
        // without breaking the loop; the copy also keeps each listener strongly reachable until
        // the loop ends.
        HashSet<AppStateListener> hashSet = new HashSet<>(appStateListeners.keySet());
        for (AppStateListener listener : hashSet) {
            if (listener != null) {
                listener.onAppIntoBackground();
            }
        }
    }

    private void notifyAppIntoForeground() {
        Log.i(TAG, "ActivityStatusManager app into foreground!");
        HashSet<AppStateListener> hashSet = new HashSet<>(appStateListeners.keySet());
        for (AppStateListener listener : hashSet) {
            if (listener != null) {
                listener.onAppIntoForeground();
            }
        }
    }
}
