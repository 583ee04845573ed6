/*
 * Receives support-fragment lifecycle callbacks for one activity and drives two tracking paths.
 * Fragments implementing FragmentLifecycleCallbacksCompact get this listener bound on attach and
 * unbound on detach, and their own visibility reports arrive in onVisibleChanged, which updates
 * the page chain and sends show and hide events. Lifecycle callbacks and visibility reports are
 * also forwarded to FragmentLifecycleForRule331, which works out visibility from resume and pause
 * on its own. Per-fragment start times, last-hide times and tracker flags live in weak-keyed maps
 * that are cleared on detach.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.r2.diablo.sdk.pagechain.PageChainManager;
import com.r2.diablo.sdk.pagechain.PageNode;
import com.r2.diablo.sdk.tracker.AtTracker;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackObservable;
import com.r2.diablo.sdk.tracker.TrackUtil;
import com.r2.diablo.sdk.tracker.listener.fragment.FragmentLifecycleCallbacksCompact;
import com.r2.diablo.sdk.tracker.listener.fragment.OnFragmentVisibleListener;

import java.util.Map;
import java.util.WeakHashMap;

public class FragmentLifecycleListener extends FragmentManager.FragmentLifecycleCallbacks
        implements OnFragmentVisibleListener {

    /**
     * Start of the current visible span, set on attach and again on each show.
     */
    private final Map<Fragment, Long> resumeTimeMap = new WeakHashMap<>();

    /**
     * Time of the last hide, used to drop hides that come within 300 ms of it.
     */
    private final Map<Fragment, Long> hideTimeMap = new WeakHashMap<>();

    /**
     * Whether the click tracker has been pointed at this fragment since attach; nothing here sets
     * it back to false.
     */
    private final Map<Fragment, Boolean> eventTrackerMap = new WeakHashMap<>();

    /**
     * 页面停留时长的上限。
     */
    private final long MAX_DURATION = 24 * 60 * 60 * 1000L;

    /**
     * 两次隐藏事件之间的最小间隔。
     */
    private final long MIN_HIDE_DURATION = 300L;

    private final TrackConfigure configure;

    /**
     * One rule331 instance per listener, so its state is scoped to the same activity's fragments.
     */
    private final FragmentLifecycleForRule331 lifecycleForRule331;

    public FragmentLifecycleListener(TrackConfigure configure) {
        this.configure = configure;
        lifecycleForRule331 = new FragmentLifecycleForRule331(configure);
    }

    /**
     * Applies the annotation's manual spm-a only when it is non-empty, as the activity listener
     * does.
     */
    private PageNode buildAppearPageNode(Fragment fragment, String pageName) {
        PageNode pageNode = new PageNode(fragment, pageName);
        String manualPageSpma = TrackUtil.getManualSpmAFromAnnotation(fragment);
        if (!TextUtils.isEmpty(manualPageSpma)) {
            pageNode.setManualSpmA(manualPageSpma);
        }
        return pageNode;
    }

    private boolean isIgnore(Class<?> clazz, Object obj) {
        return TrackUtil.isIgnore(clazz, obj);
    }

    /**
     * Example: a show at 5000 ms and a hide at 8000 ms report 3000 ms; a second hide 100 ms later
     * is dropped, and spans are capped at one day.
     */
    private void notifyHideEvent(Fragment fragment) {
        if (!(fragment instanceof TrackObservable)) return;
        Long lastHideTime = hideTimeMap.get(fragment);
        if (lastHideTime != null
                && System.currentTimeMillis() - lastHideTime
                < MIN_HIDE_DURATION) {
            return;
        }

        Long appearTime = resumeTimeMap.get(fragment);
        long duration = appearTime != null ? System.currentTimeMillis() - appearTime : 0L;
        duration = Math.min(duration, MAX_DURATION);
        if (duration > 0) {
            TrackEvent trackEvent = TrackEvent.createPageHideEvent(fragment, duration);
            if (trackEvent != null) {
                AtTracker.get().notifyTrackEvent(trackEvent);
            }
        }
        hideTimeMap.put(fragment, System.currentTimeMillis());
    }

    /**
     * Unlike the rule331 path, the show event is sent on every call; the flag only limits the
     * click tracker setup to once per attach.
     */
    private void notifyShowEvent(Fragment fragment) {
        if (!(fragment instanceof TrackObservable)) return;
        resumeTimeMap.put(fragment, System.currentTimeMillis());
        Boolean tracked = eventTrackerMap.get(fragment);
        if (tracked != null && !tracked) {
            eventTrackerMap.put(fragment, true);
            ViewClickedEventListener.get().setFragmentTracker(fragment);
        }
        TrackEvent trackEvent = TrackEvent.createPageShowEvent(fragment);
        if (trackEvent != null) {
            AtTracker.get().notifyTrackEvent(trackEvent);
        }
    }

    /**
     * Called with this listener on attach and with null on detach to unbind it.
     */
    private void setupVisibleListener(@NonNull Fragment f, FragmentLifecycleListener listener) {
        if (f instanceof FragmentLifecycleCallbacksCompact) {
            ((FragmentLifecycleCallbacksCompact) f).onBindFragmentVisibleListener(listener);
        }
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentAttached(fm, f, f.getActivity());
        resumeTimeMap.put(f, System.currentTimeMillis());
        eventTrackerMap.put(f, false);
        setupVisibleListener(f, this);
        lifecycleForRule331.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        lifecycleForRule331.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        // Tags the root view with the class's simple name before rule331 runs its own resume
        // handling.
        if (f.getView() != null) {
            PageView.setPageView(f.getView(), f.getClass().getSimpleName());
        }
        lifecycleForRule331.onFragmentResumed(fm, f);
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
        lifecycleForRule331.onFragmentPaused(fm, f);
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDestroyed(fm, f);
        // Computed once and passed along, so rule331 removes the page path record under the same
        // condition.
        boolean isTrackObservable = f instanceof TrackObservable;
        if (isTrackObservable) {
            // The page name comes from TrackUtil.getPageName, as in onVisibleChanged, while the
            // activity listener uses the simple class name.
            String pageName = TrackUtil.getPageName(f);
            PageChainManager.getInstance().removePageNode(
                    new PageNode(f, pageName)
            );
        }
        lifecycleForRule331.onFragmentDestroyed(fm, f, isTrackObservable);
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);
        if (f.getView() != null) {
            PageView.resetPageView(f.getView());
        }
        // Clearing here means a reattached fragment starts over with a false tracker flag and a
        // fresh start time.
        hideTimeMap.remove(f);
        resumeTimeMap.remove(f);
        eventTrackerMap.remove(f);
        setupVisibleListener(f, null);
        lifecycleForRule331.onFragmentDetached(fm, f);
    }

    /**
     * Reached only through fragments that call the bound listener; ignored or non-TrackObservable
     * fragments skip the chain and the events but still reach rule331. On show the node appears
     * before the event is sent, and on hide the event is sent before the node disappears.
     */
    @Override
    public void onVisibleChanged(Fragment fragment, boolean visible) {
        // 处理页面链路节点及显隐事件。
        if (fragment instanceof TrackObservable
                && !isIgnore(fragment.getClass(), fragment)) {
            String pageName = TrackUtil.getPageName(fragment);
            if (visible) {
                PageNode pageNode = buildAppearPageNode(fragment, pageName);
                PageChainManager.getInstance().appearPageNode(pageNode);
                notifyShowEvent(fragment);
            } else {
                notifyHideEvent(fragment);
                PageChainManager.getInstance().disappearPageNode(
                        new PageNode(fragment, pageName)
                );
            }
        }
        // rule331的刷新逻辑。
        lifecycleForRule331.onVisibleChanged(fragment, visible);
    }
}
