/*
 * Applies grayscale rendering to each activity as it is created. In global mode the whole window's
 * decor view is grayed at once. Otherwise a fragment lifecycle callback is attached, so that
 * individual fragments can be grayed when they resume. The activity-to-callback map links each
 * registration to its activity, so the callback can be removed and the entry dropped when that
 * activity is destroyed.
 */
package com.r2.diablo.arch.componnent.gray;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class GrayScaleActivityCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Only FragmentActivity instances are ever put here, so any entry found on destroy belongs to
     * an activity that can be cast to FragmentActivity.
     */
    private Map<Activity, FragmentManager.FragmentLifecycleCallbacks> listenerMap = new HashMap<>();

    /**
     * 管理Fragment的生命周期监听
     */
    private void registerFragmentLifecycleListener(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            GrayScaleFragmentCallback fragmentLifecycleCallback = new GrayScaleFragmentCallback();
            listenerMap.put(activity, fragmentLifecycleCallback);
            //递归注册所有子 Fragment
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, true);
        }
    }

    private void unregisterFragmentLifecycleListener(Activity activity) {
        FragmentManager.FragmentLifecycleCallbacks callbacks = listenerMap.get(activity);
        if (callbacks != null) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            fragmentManager.unregisterFragmentLifecycleCallbacks(callbacks);
            listenerMap.remove(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (shouldIgnore(activity)) {
            return;
        }
        // The mode is read once, at creation: turning the global switch on later only affects
        // activities created afterwards, while the fragment path checks the config again on every
        // fragment resume.
        if (MourningDayConfig.isGlobalWork()) {
            View rootView = activity.getWindow().getDecorView();
            GrayUtils.setViewGray(rootView);
        } else {
            registerFragmentLifecycleListener(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Activities that were never registered, such as non-FragmentActivity ones or globally
        // grayed ones, have no map entry and are skipped.
        unregisterFragmentLifecycleListener(activity);
    }

    private boolean shouldIgnore(Activity activity) {
        return false;
    }
}
