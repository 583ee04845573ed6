/*
 * Scans the activity's content view tree and passes each view it finds to a TrackViewWrapper, then
 * asks the wrapper to check the tracked views that are no longer visible. A scan runs when the
 * window attaches (API 18+), on every global layout and on every scroll change. The walk is
 * depth-first, and each view is paired with its nearest enclosing page view, starting with the
 * content root. A page view that is invisible or covered is skipped together with its whole
 * subtree. onCreate registers the callbacks on the root's ViewTreeObserver, onDestroy removes
 * them, and onStop runs only the invisibility check.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.r2.diablo.sdk.tracker.TrackConfigure;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewsObserver implements ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "ViewsObserver";
    /**
     * Read once when the class loads, so a later change to the debug setting does not affect
     * logging.
     */
    private static boolean DEBUG = TrackConfigure.isDebug();

    private final int KEY_ONDRAW_LISTENER = 1000;
    private final int KEY_ONWINDOWATTACH_LISTENER = 1001;
    private final FrameLayout mRootView;
    private final String mActivityInfo;
    private final int CHECK_INTERVAL_TIME = 1000 / 60; // 60帧/S
    private final Map<Integer, LinkedHashMap<Integer, WeakReference<View>>> mViewGroupByHost = new ConcurrentHashMap<>();
    /**
     * Holds the window-attach listener so that onDestroy can unregister the same instance it
     * registered.
     */
    private final SparseArray<Object> mListenerMap = new SparseArray<>(2);
    private long mLastCheckInterval = 0L;
    private TrackViewWrapper mTrackViewWrapper = new TrackViewWrapper();

    public ViewsObserver(Activity activity) {
        // Simple class name followed by the activity's hashCode, for example "MainActivity" plus
        // its hash digits.
        mActivityInfo = activity.getClass().getSimpleName() + activity.hashCode();
        // Looked up once here; every scan and every listener registration works on this reference.
        mRootView = (FrameLayout) activity.findViewById(android.R.id.content);
    }

    private void checkViewsState() {
        // 记录本次扫描的时间
        mLastCheckInterval = System.currentTimeMillis();
        // The timestamp above is still updated when the content root has no children yet.
        if (mRootView.getChildCount() == 0) return;

        if (DEBUG) {
            Log.i(TAG, "###### 开始新一轮遍历: ");
        }

        // The content root is both the group being walked and the initial page group that its
        // children are checked against.
        findTargetViews(mRootView, mRootView, 0);

        // Runs after the full walk, so views are judged invisible only after everything reachable
        // in this pass has been checked.
        mTrackViewWrapper.checkViewInvisibleInTrackMap();
    }

    /**
     * parent is the group whose children are visited, pageViewGroup is the nearest page view above
     * them and is handed to checkViews, and level only changes the debug log prefix.
     */
    private void findTargetViews(ViewGroup parent, ViewGroup pageViewGroup, int level) {
        int count = parent.getChildCount();
        // 如果没有子控件
        if (count == 0) {
            if (DEBUG) {
                Log.i(TAG, "findTargetViews -> no child views");
            }
            return;
        }
        // 遍历子View，将子View是ViewGroup的且是目标的View
        for (int i = 0; i < count; i++) {
            // 取出子View
            View target = parent.getChildAt(i);
            if (target instanceof ViewGroup) {
                ViewGroup targetView = (ViewGroup) target;
                // A page view starts a new scope: its descendants are checked against it instead
                // of the inherited page group.
                if (PageView.isPageView(target)) {
                    boolean isVisible = PageView.isPageViewVisible(target);
                    boolean isCovered = PageView.isPageViewCovered(target);
                    print(target, "find new PageView: ", level);
                    // 新的 PageView，需要循环另一个子树，需要遍历另一个子树
                    if (!isVisible || isCovered) {
                        print(target, "PageView 被挡住了: ", level);
                    } else {
                        print(targetView, "start checkViews: ", level);
                        mTrackViewWrapper.checkViews(targetView, targetView);
                        level++;
                        findTargetViews(targetView, targetView, level);
                    }
                    print(target, "find new PageView end: ", level);
                } else {
                    print(targetView, "start checkViews: ", level);
                    // A plain group is checked against the inherited page group and then walked
                    // with that same page group.
                    mTrackViewWrapper.checkViews(targetView, pageViewGroup);
                    level++;
                    findTargetViews(targetView, pageViewGroup, level);
                }
            } else {
                print(target, "start checkViews: ", level);
                // Leaf views are checked but not descended into.
                mTrackViewWrapper.checkViews(target, pageViewGroup);
            }
        }
    }

    private String genLogPrefix(int level) {
        // The level is clamped to at least 1, so the prefix has at least three '#'; level 3 gives
        // "#####".
        level = Math.max(1, level);
        String prefix = "##";
        for (int i = 0; i < level; i++) {
            prefix += "#";
        }
        return prefix;
    }

    private void print(View target, String info, int level) {
        if (DEBUG) {
            // The page name is included only when the target itself is a page view.
            PageView pageView = PageView.getPageView(target);
            if (pageView != null) {
                Log.i(TAG, genLogPrefix(level) + info + pageView.pageName + " --> " + target.toString());
            } else {
                Log.i(TAG, genLogPrefix(level) + info + " --> " + target.toString());
            }
        }
    }

    public void onCreate() {
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        // OnWindowAttachListener exists from API 18; on older devices the first scan depends on
        // layout or scroll callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ViewTreeObserver.OnWindowAttachListener windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    if (DEBUG) {
                        Log.i(TAG, "onWindowAttached");
                    }
                    checkViewsState();
                }

                @Override
                public void onWindowDetached() {
                }
            };
            vto.addOnWindowAttachListener(windowAttachListener);
            // Stored so that onDestroy can remove this exact anonymous instance.
            mListenerMap.put(KEY_ONWINDOWATTACH_LISTENER, windowAttachListener);
        }
        vto.addOnGlobalLayoutListener(this);
        vto.addOnScrollChangedListener(this);
    }

    public void onDestroy() {
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vto.removeOnGlobalLayoutListener(this);
        } else {
            vto.removeGlobalOnLayoutListener(this);
        }
        vto.removeOnScrollChangedListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Object listener = mListenerMap.get(KEY_ONWINDOWATTACH_LISTENER);
            // The instanceof test also covers the case where nothing was stored, since get returns
            // null then.
            if (listener instanceof ViewTreeObserver.OnWindowAttachListener) {
                vto.removeOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listener);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Every layout pass triggers a full tree scan.
        checkViewsState();
    }

    @Override
    public void onScrollChanged() {
        // Every scroll change triggers a full tree scan, so frequent scrolling means frequent
        // scans.
        checkViewsState();
    }

    public void onStop() {
        // When the activity stops, no walk is done; tracked views are only checked for having
        // become invisible.
        mTrackViewWrapper.checkViewInvisibleInTrackMap();
    }
}
