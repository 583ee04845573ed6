/*
 * Decides whether a fragment is really on screen and turns that into show, hide and exit events
 * flagged for rule331, plus page path records and PageView markings. FragmentLifecycleListener
 * forwards its fragment callbacks here, so this class keeps its own weak-keyed start times,
 * last-hide times and show flags per fragment. On resume and pause, isFragmentRealVisible requires
 * the fragment to be the last one in its manager, not hidden and user-visible, and applies the
 * same test to up to five ancestors. Attach seeds the state, resume and pause toggle visibility,
 * and detach clears it.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackObservable;
import com.r2.diablo.sdk.tracker.path.PagePath;
import com.r2.diablo.sdk.tracker.path.PagePathManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 一套用于rule331的Fragment显隐计算逻辑。
 */
public class FragmentLifecycleForRule331 {

    /**
     * 页面停留时长的上限。
     */
    private final long MAX_DURATION = 24 * 60 * 60 * 1000L;

    /**
     * 两次隐藏事件之间的最小间隔。
     */
    private final long MIN_HIDE_DURATION = 300L;

    /**
     * 最大监听遍历深度。
     */
    private final int MAX_FRAGMENT_DEEP = 5;

    private final TrackConfigure configure;

    private final Map<Fragment, Long> resumeTimeMap = new WeakHashMap<>();

    private final Map<Fragment, Long> hideTimeMap = new WeakHashMap<>();

    private final Map<Fragment, Boolean> eventTrackerMap = new WeakHashMap<>();

    public FragmentLifecycleForRule331(TrackConfigure configure) {
        this.configure = configure;
    }

    /**
     * Fragment是否可见（未被覆盖、未隐藏且对用户可见）。
     *
     * @param fm       FragmentManager。
     * @param fragment 目标Fragment。
     * @return 是否可见。
     */
    private boolean ensureFragmentVisible(FragmentManager fm, Fragment fragment) {
        // The cover check runs first, so a covered fragment is invisible whatever its hidden flag
        // or user hint says.
        if (isFragmentCovered(fm, fragment)) return false;
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    /**
     * Walks upward from parentFragment using the same manager, returning false at the first
     * ancestor that fails; the count stops the walk after MAX_FRAGMENT_DEEP (5) ancestors, and
     * reaching that cap or the root with all checks passing returns true.
     */
    private boolean ensureParentVisible(FragmentManager fragmentManager, Fragment parentFragment) {
        int count = 0;
        boolean result = false;
        do {
            result = ensureFragmentVisible(fragmentManager, parentFragment);
            if (!result) return result;
            parentFragment = parentFragment.getParentFragment();
            count++;
        } while (parentFragment != null && count < MAX_FRAGMENT_DEEP);
        return result;
    }

    /**
     * Counts the fragment as covered unless it is the last entry of fm.getFragments(); a fragment
     * absent from the list has index -1, so it also counts as covered, while an empty list returns
     * false.
     */
    private boolean isFragmentCovered(FragmentManager fragmentManager, Fragment fragment) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int length = fragments.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (fragments.indexOf(fragment) < length - 1) return true;
            }
        }
        return false;
    }

    /**
     * The fragment's own check comes first; a top-level fragment with no parent needs nothing
     * more.
     */
    private boolean isFragmentRealVisible(FragmentManager fm, Fragment fragment) {
        boolean result = ensureFragmentVisible(fm, fragment);
        if (!result) return false;
        Fragment parent = fragment.getParentFragment();
        if (parent == null) return result;
        return ensureParentVisible(fm, parent);
    }

    private void notifyExitEvent(Fragment fragment) {
        if (!(fragment instanceof TrackObservable)) return;
        Long appearTime = resumeTimeMap.get(fragment);
        // A missing start time gives 0, which suppresses the event; the duration is capped at one
        // day, 86,400,000 ms.
        long duration = appearTime != null ? System.currentTimeMillis() - appearTime : 0L;
        duration = Math.min(duration, MAX_DURATION);
        if (duration > 0) {
            TrackEvent trackEvent = TrackEvent.createPageExitEvent(fragment, duration);
            if (trackEvent != null) {
                trackEvent.setIsPageEventForRule331(true);
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }
    }

    private void notifyHideEvent(Fragment fragment) {
        if (!(fragment instanceof TrackObservable)) return;

        Long lastHideTime = hideTimeMap.get(fragment);
        // Example: hides at 1000 ms and 1200 ms are 200 ms apart, under the 300 ms minimum, so the
        // second is dropped without updating the stored hide time.
        if (lastHideTime != null && System.currentTimeMillis() - lastHideTime < MIN_HIDE_DURATION) {
            return;
        }

        Long appearTime = resumeTimeMap.get(fragment);
        long duration = appearTime != null ? System.currentTimeMillis() - appearTime : 0L;
        duration = Math.min(duration, MAX_DURATION);
        if (duration > 0) {
            TrackEvent trackEvent = TrackEvent.createPageHideEvent(fragment, duration);
            if (trackEvent != null) {
                trackEvent.setIsPageEventForRule331(true);
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }
        // Stored even when the duration was 0 and no event went out, so the throttle still applies
        // to the next hide.
        hideTimeMap.put(fragment, System.currentTimeMillis());
    }

    private void notifyShowEvent(Fragment fragment) {
        if (!(fragment instanceof TrackObservable)) return;
        // Restarts the visible span so the next hide measures from this show.
        resumeTimeMap.put(fragment, System.currentTimeMillis());
        Boolean tracked = eventTrackerMap.get(fragment);
        // Attach and every pause set the flag to false, so at most one show event goes out between
        // pauses.
        if (tracked != null && !tracked) {
            eventTrackerMap.put(fragment, true);
            ViewClickedEventListener.get().setFragmentTracker(fragment);
            TrackEvent trackEvent = TrackEvent.createPageShowEvent(fragment);
            if (trackEvent != null) {
                trackEvent.setIsPageEventForRule331(true);
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }
    }

    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        // Seeding the start time at attach lets a hide before any show still report a duration.
        resumeTimeMap.put(f, System.currentTimeMillis());
        eventTrackerMap.put(f, false);
    }

    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        if (f instanceof TrackObservable) {
            PagePathManager.getInstance().addPageRecord(new PagePath(f));
        }
    }

    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f, boolean isTrackObservable) {
        if (isTrackObservable) {
            PagePathManager.getInstance().removePageRecord(new PagePath(f));
        }
    }

    /**
     * Clearing all three maps here means a reattached fragment starts with fresh state.
     */
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f.getView() != null) {
            PageView.resetPageView(f.getView());
        }
        hideTimeMap.remove(f);
        resumeTimeMap.remove(f);
        eventTrackerMap.remove(f);
    }

    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        // Visibility is tested before the flag is reset; a fragment being removed skips the hide
        // and reports an exit instead, measured from its last show.
        boolean realVisible = isFragmentRealVisible(fm, f);
        if (!f.isRemoving() && realVisible) {
            onVisibleChanged(f, false);
        }
        // Resets the flag so the next visible resume sends a page-show event again.
        eventTrackerMap.put(f, false);
        if (f.isRemoving()) {
            notifyExitEvent(f);
        }
    }

    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f.getView() != null) {
            PageView.setPageView(f.getView(), f.getClass().getSimpleName());
        }
        if (isFragmentRealVisible(fm, f)) {
            onVisibleChanged(f, true);
        }
    }

    /**
     * Called from resume and pause here, and by FragmentLifecycleListener when a fragment reports
     * visibility itself; a visible TrackObservable becomes the current page path before its show
     * event is sent.
     */
    public void onVisibleChanged(Fragment fragment, boolean visible) {
        // rule331的刷新逻辑。
        if (visible) {
            if (fragment instanceof TrackObservable) {
                PagePathManager.getInstance().setCurrentPagePath(new PagePath(fragment));
            }
            notifyShowEvent(fragment);
        } else {
            notifyHideEvent(fragment);
        }

        View view = fragment.getView();
        if (view != null) {
            PageView.setPageViewVisible(view, visible);
        }
    }
}
