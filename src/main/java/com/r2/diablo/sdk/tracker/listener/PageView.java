/*
 * Decides whether a page root view is really on screen and not hidden by views drawn over it. A
 * PageView is stored as a view tag under R.id.at_track_view_page_id by setPageView and read back
 * by the static helpers, which treat any view without that tag as not a page. The visible flag is
 * set from outside through setPageViewVisible. Coverage is computed fresh on each isCovered call
 * by isViewCovered, which climbs the parent chain and at each level asks checkBrotherView whether
 * a later sibling hides the view.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.r2.diablo.sdk.tracker.R;
import com.r2.diablo.sdk.tracker.TrackConfigure;

/**
 * 记录View是否是page
 */
public class PageView {

    private static boolean DEBUG = TrackConfigure.isDebug(); // 打印日志

    public final String pageName; // 标记View的页面名
    public final View rootView;   // 根View

    /**
     * Starts true, so a newly tagged page counts as visible until setPageViewVisible says
     * otherwise; TrackViewWrapper reads it through isPageViewVisible to stop timing items inside
     * hidden pages.
     */
    public boolean visible = true; // 页面是否可见

    public PageView(View rootView, String pageName) {
        this.rootView = rootView;
        this.pageName = pageName;
    }

    /**
     * 判断是否被后面的兄弟View遮住了，不是完整的可见
     *
     * @param currentRect 当前View的可见区域
     * @param parent      父View
     * @param index       当前View在父View中的索引
     */
    private static boolean checkBrotherView(Rect currentRect, ViewGroup parent, int index) {
        int count = parent.getChildCount();
        // Only siblings after index are checked, because later children draw on top of earlier
        // ones in the same parent.
        for (int i = index + 1; i < count; i++) {
            // 兄弟View是否有点遮住当前View，且遮住大部分了，但如果兄弟View无背景，则不判定
            View otherView = parent.getChildAt(i);
            if (otherView == null) {
                continue;
            }
            int otherWidth = otherView.getWidth();
            int otherHeight = otherView.getHeight();
            if (otherWidth != 0 && otherHeight != 0) {
                boolean visible = false;
                Rect otherRect = new Rect();
                if (otherView.isShown() && otherView.getGlobalVisibleRect(otherRect)) {
                    visible = true;
                }
                // 目标View遮住了当前View绝大部分，且是它有背景，尤其是子view有背景
                if (visible && Rect.intersects(currentRect, otherRect)) {
                    // The ratio compares the sibling's whole visible area with the current area,
                    // not their overlap; for example a 100x100 current rect and a 100x95 sibling
                    // rect give 0.95, which passes the 0.9 threshold and goes on to the background
                    // test.
                    float cover = (otherRect.width() * otherRect.height() * 1.0f) /
                            (currentRect.width() * currentRect.height());
                    if (cover < 0.9f) { // 至少绝大部分遮蔽了，暂定90%
                        continue;
                    }
                    if (otherView.getBackground() != null) { // 遮住当前View，且Brother有背景
                        return true;
                    } else if (otherView instanceof ViewGroup) { // 有背景的条件是有子View从而带背景
                        ViewGroup otherGroup = (ViewGroup) otherView;
                        if (otherGroup.getChildCount() > 0 && checkChildViewVisible(otherGroup)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 通过底下第一个子View和整个View宽度和高度比较，判断尺寸
     *
     * @param parent 需要确认子View唯一的根view
     * @return 子view要全部且附带背景
     */
    private static boolean checkChildViewVisible(ViewGroup parent) {
        boolean visible = false;
        View theChild = parent.getChildAt(0);
        // Only the first child is measured; a 100x60 child in a 100x100 parent gives 0.6, which
        // counts if the child has a background, while 100x40 gives 0.4 and does not.
        float size = (theChild.getWidth() * theChild.getHeight() * 1.0f) / (parent.getWidth() * parent.getHeight());
        if (size >= 0.5f && theChild.getBackground() != null) {
            visible = true;
        }
        return visible;
    }

    /**
     * 取出View上的PageView对象
     *
     * @param view 期望是页面View
     * @return PageView in the View
     */
    public static PageView getPageView(View view) {
        PageView pageView = null;
        if (isPageView(view)) {
            pageView = (PageView) view.getTag(R.id.at_track_view_page_id);
        }
        return pageView;
    }

    /**
     * 找出View在父ViewGroup的索引位置
     *
     * @param child  View
     * @param parent ViewGroup
     * @return index, -1代表没有
     */
    private static int indexOfViewInParent(View child, ViewGroup parent) {
        int index;
        int count = parent.getChildCount();
        for (index = 0; index < count; index++) {
            if (parent.getChildAt(index) == child) {
                break;
            }
        }
        return index == count ? -1 : index;
    }

    /**
     * 判断View是否是page - 被某个Page的View绑定
     *
     * @param view 当前浏览View
     * @return 是否是Page
     */
    public static boolean isPageView(View view) {
        Object data = view.getTag(R.id.at_track_view_page_id);
        return data instanceof PageView;
    }

    /**
     * @param view 检查的View
     * @return 是否被覆盖
     */
    public static boolean isPageViewCovered(View view) {
        Object data = view.getTag(R.id.at_track_view_page_id);
        // Views that are not pages report not covered; for pages the result is recomputed from the
        // live view tree on each call.
        return data instanceof PageView ? ((PageView) data).isCovered() : false;
    }

    /**
     * @param view 检查的View
     * @return 是否可见
     */
    public static boolean isPageViewVisible(View view) {
        Object data = view.getTag(R.id.at_track_view_page_id);
        return data instanceof PageView ? ((PageView) data).visible : false;
    }

    /**
     * 判断完整显示的View是否被不可见的父View或兄弟View遮挡
     *
     * @param child View
     * @return true, 被遮挡
     */
    public static boolean isViewCovered(View child) {
        Rect currentRect = new Rect();
        // currentRect receives the on-screen part of the view in window coordinates and serves
        // both the full-size check and the sibling comparison.
        boolean retVisible = child.getGlobalVisibleRect(currentRect); // 自身是否在屏幕可视区域

        boolean selfFullHeightVisible = currentRect.bottom - currentRect.top >= child.getMeasuredHeight();
        boolean selfFullWidthVisible = currentRect.right - currentRect.left >= child.getMeasuredWidth();
        // Returns false when the view is off screen or clipped in either direction, so only a view
        // shown at its full measured size goes on to the covering checks.
        if (!retVisible || !selfFullHeightVisible || !selfFullWidthVisible) {
            return false;
        }

        ViewGroup currentParent;
        while (child.getParent() instanceof ViewGroup) {
            currentParent = (ViewGroup) child.getParent(); // 当前View父view一般不为空，这是View树呀

            // A parent that is not VISIBLE hides the whole subtree, so the walk ends with true.
            if (currentParent.getVisibility() != View.VISIBLE) { // 父View不可见，则自身也就不可见
                print(currentParent);
                return true;
            }

            int index = currentParent.indexOfChild(child);
            // A -1 index means the child is not among the parent's children, so the sibling check
            // cannot run and the walk stops with false.
            if (index == -1) { // 父view中没找到子view
                break;
            }

            if (checkBrotherView(currentRect, currentParent, index)) {
                print(child, currentParent);
                return true;
            }

            // From here on the parent's visible rect stands for the child, so the next level
            // compares siblings against the parent's area.
            currentRect = new Rect();
            if (!currentParent.getGlobalVisibleRect(currentRect)) {
                break;
            }
            child = currentParent;
        }

        return false;
    }

    private static void print(View invisibleView, ViewGroup coverParent) {
        if (DEBUG) {
            Log.i("ViewsObserver", "checkBrotherView - 当前: "
                    + invisibleView.getClass().getSimpleName() + " ~> "
                    + invisibleView.toString() + " 在 "
                    + coverParent.getClass().getSimpleName() + " ~> "
                    + coverParent.toString() + " 里被挡住了");
        }
    }

    /**
     * 显式重置PageView
     */
    public static void resetPageView(View pageView) {
        pageView.setTag(R.id.at_track_view_page_id, null);
    }

    public static void setPageView(View pageView, String switchTab) {
        // Replaces any PageView already on the view, which also resets visible to true.
        PageView page = new PageView(pageView, switchTab);
        pageView.setTag(R.id.at_track_view_page_id, page);
    }

    public static void setPageViewVisible(View view, boolean visible) {
        Object data = view.getTag(R.id.at_track_view_page_id);
        if (data instanceof PageView) {
            ((PageView) data).visible = visible;
        }
    }

    public boolean isCovered() {
        return isViewCovered(rootView);
    }

    private static void print(ViewGroup coverParent) {
        if (DEBUG) {
            Log.i("ViewsObserver", "父View不可见: "
                    + coverParent.getClass().getSimpleName() + " ~> "
                    + coverParent.toString());
        }
    }
}
