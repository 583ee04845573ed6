/*
 * Tracks every activity not ignored by the configuration through the application lifecycle
 * callbacks. On creation it seeds per-activity state and attaches a FragmentLifecycleListener and
 * a ViewsObserver. On resume it stamps a start time and sends a page-show event the first time; on
 * pause it adds the visible span to a running total. On destroy it sends a page-exit event with
 * that total and drops all state. Activities implementing TrackObservable are also added to and
 * removed from the page chain and page path managers, and every map is weak-keyed on the activity,
 * so entries also vanish once an activity is collected.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.r2.diablo.sdk.pagechain.PageChainManager;
import com.r2.diablo.sdk.pagechain.PageNode;
import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackObservable;
import com.r2.diablo.sdk.tracker.TrackUtil;
import com.r2.diablo.sdk.tracker.path.PagePath;
import com.r2.diablo.sdk.tracker.path.PagePathManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Wall-clock time of the latest resume, read by onActivityPaused to measure how long that
     * resume lasted.
     */
    private final Map<Context, Long> resumeTimeMap = new WeakHashMap<>();

    /**
     * Total visible milliseconds across resume/pause pairs, seeded to 0 in onActivityCreated; an
     * activity created before this listener was registered has no entry, so it never accumulates
     * time or reports an exit.
     */
    private final Map<Context, Long> durationMap = new WeakHashMap<>();

    /**
     * False from creation until the first resume, then true; nothing sets it back, so the show
     * event fires once per created activity.
     */
    private final Map<Context, Boolean> eventTrackerMap = new WeakHashMap<>();

    /**
     * Holds the exact callback instance per FragmentActivity, because unregistering needs the same
     * object that was registered.
     */
    private final Map<Context, FragmentLifecycleListener> listenerMap = new WeakHashMap<>();

    private final Map<Context, ViewsObserver> viewsObserverMap = new WeakHashMap<>();

    private final TrackConfigure configure;

    public ActivityLifecycleListener(TrackConfigure configure) {
        this.configure = configure;
    }

    /**
     * Builds the page chain node, attaching the manual spm-a value from the activity's annotation
     * only when it is non-empty.
     */
    private PageNode buildAppearPageNode(Activity activity, String pageName) {
        PageNode pageNode = new PageNode(activity, pageName);
        String manualPageSpma = TrackUtil.getManualSpmAFromAnnotation(activity);
        if (!TextUtils.isEmpty(manualPageSpma)) {
            pageNode.setManualSpmA(manualPageSpma);
        }
        return pageNode;
    }

    /**
     * Only FragmentActivity exposes a support FragmentManager, so other activities get no fragment
     * tracking; the true flag registers recursively so child fragments are reported too.
     */
    private void registerFragmentLifecycleListener(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentLifecycleListener listener = new FragmentLifecycleListener(configure);
            listenerMap.put(activity, listener);
            fragmentManager.registerFragmentLifecycleCallbacks(listener, true);
        }
    }

    /**
     * A null configure means no activity is ignored.
     */
    private boolean shouldIgnore(Activity activity) {
        String clazzName = activity.getClass().getName();
        return configure != null
                && configure.isIgnoreActivity(clazzName);
    }

    /**
     * The cast is reached only when a listener was stored, and registerFragmentLifecycleListener
     * stores one just for FragmentActivity.
     */
    private void unregisterFragmentLifecycleListener(Activity activity) {
        FragmentLifecycleListener listener = listenerMap.get(activity);
        if (listener != null) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            fragmentManager.unregisterFragmentLifecycleCallbacks(listener);
            listenerMap.remove(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (shouldIgnore(activity)) {
            return;
        }
        durationMap.put(activity, 0L);
        eventTrackerMap.put(activity, false);
        registerFragmentLifecycleListener(activity);
        ViewsObserver viewsObserver = new ViewsObserver(activity);
        viewsObserverMap.put(activity, viewsObserver);
        viewsObserver.onCreate();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (shouldIgnore(activity)) {
            return;
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (shouldIgnore(activity)) {
            return;
        }
        // Stamped on every resume, including later ones, so each pause measures only its own span.
        resumeTimeMap.put(activity, System.currentTimeMillis());
        Boolean tracked = eventTrackerMap.get(activity);
        // A null flag means onActivityCreated never saw this activity, so no show event is sent.
        if (tracked != null && !tracked) {
            eventTrackerMap.put(activity, true);
            ViewClickedEventListener.get().setActivityTracker(activity);
            TrackEvent trackEvent = TrackEvent.createPageShowEvent(activity);
            if (trackEvent != null) {
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }

        if (activity instanceof TrackObservable) {
            String pageName = activity.getClass().getSimpleName();
            PageNode pageNode = buildAppearPageNode(activity, pageName);
            PageChainManager.getInstance().appearPageNode(pageNode);
            PagePathManager.getInstance().setCurrentPagePath(new PagePath(activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (shouldIgnore(activity)) {
            return;
        }
        if (activity instanceof TrackObservable) {
            String pageName = activity.getClass().getSimpleName();
            // Disappearing uses a plain node; the manual spm-a is applied only when the page
            // appears.
            PageNode pageNode = new PageNode(activity, pageName);
            PageChainManager.getInstance().disappearPageNode(pageNode);
        }
        Long data = durationMap.get(activity);
        Long time = resumeTimeMap.get(activity);
        if (data != null && time != null) {
            // Example: resume at 1000 ms and pause at 4000 ms adds 3000; a second resume at 10000
            // and pause at 12000 brings the total to 5000.
            data += System.currentTimeMillis() - time;
            durationMap.put(activity, data);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (shouldIgnore(activity)) {
            return;
        }
        // An observer exists only for activities that passed through onActivityCreated here.
        ViewsObserver viewsObserver = viewsObserverMap.get(activity);
        if (viewsObserver != null) {
            viewsObserver.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (shouldIgnore(activity)) {
            return;
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (shouldIgnore(activity)) {
            return;
        }
        if (activity instanceof TrackObservable) {
            String pageName = activity.getClass().getSimpleName();
            PageNode pageNode = new PageNode(activity, pageName);
            PageChainManager.getInstance().removePageNode(pageNode);
            PagePathManager.getInstance().removePageRecord(new PagePath(activity));
        }

        Long data = durationMap.get(activity);
        // A total of 0 means no resume/pause pair completed, so no exit event is sent.
        if(data != null && data > 0){
            TrackEvent trackEvent = TrackEvent.createPageExitEvent(activity, data);
            if (trackEvent != null) {
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }
        // Explicit removal ends tracking at once instead of waiting for the weak keys to be
        // collected.
        resumeTimeMap.remove(activity);
        durationMap.remove(activity);
        eventTrackerMap.remove(activity);
        ViewsObserver viewsObserver = viewsObserverMap.remove(activity);
        if (viewsObserver != null) {
            viewsObserver.onDestroy();
        }
    }
}
