/*
 * Tracks visible time and exposure for views that carry a TrackItem tag. checkViews handles each
 * tracked view found under a root: a validly shown view starts its timer in setViewVisibleTime and
 * is stored in mViewTimeTrackMap, is handed to ValidViewTracker for the delayed one-time exposure,
 * and gets a click delegate. A view that is not shown ends its timer in notifyViewInvisible.
 * checkViewInvisibleInTrackMap sweeps the map for views that stopped being shown or sit inside a
 * hidden PageView, and exposure events come back through onViewValidShown.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.R;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackItem;
import com.r2.diablo.sdk.tracker.path.PagePath;
import com.r2.diablo.sdk.tracker.path.PagePathManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 绑定View封装
 */
public class TrackViewWrapper implements ValidViewTracker.ViewValidShowListener {

    private static boolean DEBUG = TrackConfigure.isDebug(); // 打印日志
    private final ValidViewTracker mValidViewTracker;
    /**
     * Holds views whose timer is running, keyed by getTrackViewId; soft references let collected
     * views drop out, and the sweep then removes their entries.
     */
    private HashMap<String, SoftReference<View>> mViewTimeTrackMap = new HashMap<>(64);

    public TrackViewWrapper() {
        mValidViewTracker = new ValidViewTracker();
        mValidViewTracker.setValidShowListener(this);
    }

    private String getTrackViewId(View view) {
        if (view == null) {
            return "";
        }

        Object itemInfo = view.getTag(R.id.at_track_view_item);
        if (itemInfo instanceof TrackItem) {
            // The same key is rebuilt in checkViews to remove the entry that setViewVisibleTime
            // put in, so both places must derive it the same way.
            return "track_" + itemInfo.hashCode();
        }
        return "view_" + view.hashCode();
    }

    private boolean isParentPageViewInvisible(View view) {
        ViewParent viewParent = view.getParent();

        while (viewParent instanceof ViewGroup) {
            ViewGroup viewParentGroup = (ViewGroup) viewParent;
            if (PageView.isPageView(viewParentGroup)) {
                // Any hidden page among the ancestors is enough; a visible page does not stop the
                // walk, so a hidden outer page still counts.
                if (!PageView.isPageViewVisible(viewParentGroup)) return true;
            }
            viewParent = viewParent.getParent();
        }

        return false;
    }

    private boolean isTargetView(View view) {
        return TrackItem.isTrack(view);
    }

    public long calculateVisibleDuration(TrackItem trackItem) {
        long duration = 0;
        long startTime = trackItem.getVisibleStartTime();
        if (startTime > 0) { // 时间>0，代表时间设置了，曝光过
            // For example, a timer started 1200 ms ago gives 1200, one started 300 ms ago gives
            // -1, and anything above 86400000 (one day) is capped there; a start time of 0 returns
            // 0. notifyViewInvisible reports neither 0 nor -1.
            long elapsed = System.currentTimeMillis() - startTime;
            // 不超过500ms视为无效，最长按一天计
            duration = elapsed > 500 ? Math.min(elapsed, 86400000L) : -1;
        }
        return duration;
    }

    /**
     * Map容器检查无效的（view是否一直存在），调用notifyViewInvisible
     */
    public void checkViewInvisibleInTrackMap() {
        if (mViewTimeTrackMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, SoftReference<View>>> it = mViewTimeTrackMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SoftReference<View>> entry = it.next();
            SoftReference<View> viewSoftReference = entry.getValue();
            // Entries whose view was collected are dropped without a report, since no item can be
            // read from them.
            if (viewSoftReference == null || viewSoftReference.get() == null) {
                it.remove();
                continue;
            }
            View view = viewSoftReference.get();
            TrackItem trackItem = TrackItem.getItem(view);
            if (trackItem != null) {
                if (trackItem.shouldTrackVisibleDuration() && trackItem.isVisibleTimeTracking()) {
                    // 从可见->不可见 notifyViewInvisible
                    // 正常可见 跳过(PageView OR Tab)
                    boolean notValidShown = !ValidViewTracker.isViewValidShow(view);
                    // Either test alone ends the timer; views still shown stay in the map for the
                    // next sweep.
                    notValidShown = notValidShown || isParentPageViewInvisible(view);
                    if (notValidShown) {
                        notifyViewInvisible(view);
                        // Removing through the iterator keeps the loop valid while the map
                        // changes.
                        it.remove();
                    }
                }
            }
        }
    }

    public void checkViews(View trackView, ViewGroup rootView) {
        if (isTargetView(trackView)) {
            TrackItem trackViewItem = TrackItem.getItem(trackView);
            if (ValidViewTracker.isViewValidShow(trackView)) {
                if (DEBUG) {
                    Log.i("ViewsObserver-TrackView", "找到可见TrackView了: " + trackViewItem.toString());
                }
                // 检验是View是否可见, 被暂停了计时，则尝试触发计时
                setViewVisibleTime(trackView);
                // 校验有效曝光
                mValidViewTracker.checkValidShow(trackView, rootView);

                // Registers the click delegate on this view only, not on its children.
                ViewClickedEventListener.get().setViewClickedTracker(trackView);
            } else {
                if (DEBUG) {
                    Log.i("ViewsObserver-TrackView", "居然不可见: " + trackViewItem.toString());
                }
                // 不可见时结束计时并移出计时容器
                notifyViewInvisible(trackView);
                String trackViewId = getTrackViewId(trackView);
                mViewTimeTrackMap.remove(trackViewId);
            }
        }
    }

    public void notifyViewInvisible(View view) {
        TrackItem trackViewItem = TrackItem.getItem(view);
        if (trackViewItem != null && trackViewItem.shouldTrackVisibleDuration()) {
            long visibleDuration = calculateVisibleDuration(trackViewItem);
            if (visibleDuration > 0) {
                AtTracker.get().notifyTrackEvent(TrackEvent.createItemShowTimeEvent(trackViewItem, visibleDuration));
            }
            // Resetting to 0 makes a second call report nothing, because calculateVisibleDuration
            // only measures when the start time is above 0.
            trackViewItem.setVisibleStartTime(0);
        }
    }

    @Override
    public void onViewValidShown(View trackView, TrackItem trackViewItem, Fragment fragmentRef) {
        AtTracker.get().notifyTrackEvent(TrackEvent.createItemShowEvent(trackViewItem, "NonActivity", fragmentRef));
    }

    public void setViewVisibleTime(View trackView) {
        TrackItem trackViewItem = TrackItem.getItem(trackView);
        if (trackViewItem != null) {
            // Skipped while a timer already runs, so repeated checks do not push the start time
            // forward.
            if (trackViewItem.shouldTrackVisibleDuration() && !trackViewItem.isVisibleTimeTracking()) {
                trackViewItem.setVisibleStartTime(System.currentTimeMillis());
                String trackViewId = getTrackViewId(trackView);
                mViewTimeTrackMap.put(trackViewId, new SoftReference<>(trackView));
                PagePath currentPagePath = PagePathManager.getInstance().getCurrentPagePath();
                if (currentPagePath != null) {
                    trackViewItem.setHostName(currentPagePath.getPageName());
                }
            }
        }
    }
}
