/*
 * Reports clicks on tracked views by installing one shared accessibility delegate on them and
 * watching for the click event it receives. setActivityTracker and setFragmentTracker walk the
 * whole tree from the activity content view or the fragment root, while the public
 * setViewClickedTracker registers a single view. Only views passing needTracker get the delegate,
 * and on a click sendAccessibilityEvent reads the tagged fragment and click item and posts a click
 * event.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.R;
import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackItem;

/**
 * 支持注册View的点击事件
 */
public class ViewClickedEventListener extends View.AccessibilityDelegate {

    private static boolean DEBUG = false;

    private ViewClickedEventListener() {
    }

    public static ViewClickedEventListener get() {
        return SingleHolder.INSTANCE;
    }

    public static final class SingleHolder {
        /**
         * Created on the first get call through the holder class's lazy initialization.
         */
        private static final ViewClickedEventListener INSTANCE = new ViewClickedEventListener();

        private SingleHolder() {
        }
    }

    private void handleTrackClick(Fragment fragmentInfoRef, TrackItem trackViewItem) {
        if (fragmentInfoRef != null) {
            AtTracker.get().notifyTrackEvent(TrackEvent.createItemClickEvent(trackViewItem, fragmentInfoRef));
        } else {
            AtTracker.get().notifyTrackEvent(TrackEvent.createItemClickEvent(trackViewItem));
        }
    }

    private boolean needTracker(View clickView) {

        // All four must hold at registration time, so a view that gains a click listener later is
        // only picked up by another pass.
        return clickView.getVisibility() == View.VISIBLE &&
                clickView.isClickable() &&
                ViewCompat.hasOnClickListeners(clickView) &&
                TrackItem.isTrackClick(clickView);
    }

    private void setViewClickedTracker(View trackView, Fragment fragmentInfoRef) {
        if (trackView == null) {
            return;
        }

        if (needTracker(trackView)) {
            if (fragmentInfoRef != null) {
                // This tag is read back here on click and by ValidViewTracker when reporting
                // exposure.
                trackView.setTag(R.id.at_track_fragment_id, fragmentInfoRef);
            }
            // Replaces any accessibility delegate the view already had.
            trackView.setAccessibilityDelegate(this);
        }

        // Children are walked whether or not the parent qualified, so tracked views nested inside
        // untracked groups are still found.
        if (trackView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) trackView;

            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                setViewClickedTracker(child, fragmentInfoRef);
            }
        }
    }

    /**
     * 监听View的点击事件并上报
     */
    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        super.sendAccessibilityEvent(host, eventType);

        // View.performClick sends TYPE_VIEW_CLICKED, which is how clicks reach this delegate; the
        // super call above keeps the default accessibility behaviour.
        if (AccessibilityEvent.TYPE_VIEW_CLICKED == eventType && host != null) {
            if (TrackItem.isTrackClick(host)) {
                Fragment fragmentRef = (Fragment) host.getTag(R.id.at_track_fragment_id);
                TrackItem trackViewItem = TrackItem.getClickItem(host);
                if (trackViewItem != null) {
                    handleTrackClick(fragmentRef, trackViewItem);
                }
            }
        }
    }

    /**
     * 初始化注册的View列表
     */
    public void setActivityTracker(Activity activity) {
        // @id/content 是window的内容根view
        final View rootView = activity.findViewById(android.R.id.content);
        if (rootView != null) {
            setViewClickedTracker(rootView, null);
        }
    }

    public void setFragmentTracker(Fragment fragment) {
        final View rootView = fragment.getView();
        if (rootView != null) {
            setViewClickedTracker(rootView, fragment);
        }
    }

    /**
     * 为单个View注册点击监听
     */
    public void setViewClickedTracker(View targetView) {
        if (targetView == null) {
            return;
        }

        // Unlike the private overload, this neither walks children nor sets the fragment tag.
        if (needTracker(targetView)) {
            targetView.setAccessibilityDelegate(this);
        }
    }
}
