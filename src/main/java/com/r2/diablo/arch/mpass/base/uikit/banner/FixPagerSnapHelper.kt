/*
 * Changes how a pager-style snap picks its fling target: instead of the child nearest the center,
 * it takes the attached child whose decorated start edge is smallest. It then moves one page
 * forward only on a positive fling along the scroll axis. A page is one item, or a full row of
 * spanCount items under a GridLayoutManager, and the step is negated when the layout is reversed.
 * Orientation helpers are built lazily and cached per axis, so later flings reuse them.
 */
package com.r2.diablo.arch.mpass.base.uikit.banner

import android.graphics.PointF
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

open class FixPagerSnapHelper : PagerSnapHelper() {
    /**
     * Cached helpers: each is created from the first layout manager passed to its getter and is
     * returned as is on every later call.
     */
    private var mNGHorizontalHelper: OrientationHelper? = null
    private var mNGVerticalHelper: OrientationHelper? = null

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount: Int = layoutManager.getItemCount()
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION
        }
        var currentView: View? = null
        if (layoutManager.canScrollVertically()) {
            currentView = findStartView(layoutManager, getVerticalHelper(layoutManager))
        } else if (layoutManager.canScrollHorizontally()) {
            currentView = findStartView(layoutManager, getHorizontalHelper(layoutManager))
        }
        if (currentView == null) {
            return RecyclerView.NO_POSITION
        }
        var currentPosition = layoutManager.getPosition(currentView)
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }
        // Only the sign of the velocity on the scrolling axis matters. A negative or zero fling
        // keeps the start view, which is the page partly scrolled past.
        val forward: Boolean = if (layoutManager.canScrollHorizontally()) {
            velocityX > 0
        } else {
            velocityY > 0
        }
        var reverseLayout = false
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            val vectorProvider = layoutManager
                    as RecyclerView.SmoothScroller.ScrollVectorProvider
            val vectorForEnd: PointF? = vectorProvider.computeScrollVectorForPosition(itemCount - 1)
            if (vectorForEnd != null) {
                // A negative vector toward the last item means positions grow toward the start, as
                // with a reversed layout.
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0
            }
        }
        var spanCount = 1
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.getSpanCount()
        }
        // Example: start view at position 4 with span 2; a forward fling gives 6, or 2 when the
        // layout is reversed.
        if (reverseLayout) {
            if (forward) {
                currentPosition -= spanCount
            }
        } else {
            if (forward) {
                currentPosition += spanCount
            }
        }
        return currentPosition
    }

    private fun findStartView(layoutManager: RecyclerView.LayoutManager,
                              helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }
        var closestChild: View? = null
        // The smallest start wins; on ties the earlier child index is kept because the comparison
        // is strict.
        var startest = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childStart = helper.getDecoratedStart(child)
            if (childStart < startest) {
                startest = childStart
                closestChild = child
            }
        }
        return closestChild
    }

    fun getHorizontalHelper(
            layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (mNGHorizontalHelper == null) {
            mNGHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return mNGHorizontalHelper!!
    }

    fun getVerticalHelper(
            layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (mNGVerticalHelper == null) {
            mNGVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return mNGVerticalHelper!!
    }
}
