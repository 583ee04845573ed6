/*
 * Extends the start-edge snap with a scale and fade effect driven by horizontal scroll distance. A
 * scroll listener sums dx since the last idle state and, on each scroll, passes that sum and the
 * page recorded at the last idle to onScrolling. onScrolling shrinks and dims pages at an even
 * distance from that page and restores pages at an odd distance, in proportion to how much of one
 * item width has been crossed. Item views tagged with an OnBannerChangeListener receive the
 * progress instead.
 */
package com.r2.diablo.arch.mpass.base.uikit.banner

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScalePageSnapHelper : FixPagerSnapHelper() {
    private var mRecyclerView: RecyclerView? = null
    private var mLastPosition = 0

    /**
     * A null view returns before super is called, so the base helper is neither detached nor
     * reattached.
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView == null) {
            return
        }
        mRecyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var mScrollX = 0
            var mLastScrollX = 0
            var mLastScrollXAfterStateChanged = 0
            var mLastState = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrollX = 0
                    // A settle that moved nothing since it began keeps the offset recorded when it
                    // started. Only a zero offset re-reads the snapped page and resets the effect.
                    if (mLastState == RecyclerView.SCROLL_STATE_SETTLING && mLastScrollXAfterStateChanged == 0) {
                        mScrollX = mLastScrollX
                    }
                    if (mScrollX == 0) {
                        val snapView = findSnapView(recyclerView.layoutManager)
                        mLastPosition = recyclerView.getChildAdapterPosition(snapView!!)
                        onScrolling(recyclerView, mScrollX, mLastPosition)
                    }
                }
                mLastState = newState
                mLastScrollX = mScrollX
                mLastScrollXAfterStateChanged = 0
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // One counter runs from the last state change and the other from the last idle;
                // only the second one drives the effect.
                mLastScrollXAfterStateChanged += dx
                mScrollX += dx
                super.onScrolled(recyclerView, dx, dy)
                onScrolling(recyclerView, mScrollX, mLastPosition)
            }
        })
        super.attachToRecyclerView(recyclerView)
    }

    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        if (mRecyclerView!!.layoutManager is LinearLayoutManager) {
            val snapView = mRecyclerView!!.layoutManager as LinearLayoutManager
            snapView.scrollToPositionWithOffset(position, offset)

            val itemCount = mRecyclerView!!.adapter!!.itemCount
            // Positions past the adapter count are folded back by modulo. Example: count 5 and
            // position 12 give 2.
            mLastPosition = if (itemCount < position) position % itemCount else position
            // Posted so the jump is laid out before onScrolling looks up views by position.
            mRecyclerView!!.post(object : Runnable {
                override fun run() {
                    onScrolling(mRecyclerView!!, 0, mLastPosition)
                }
            })
        }
    }

    private fun onScrolling(recyclerView: RecyclerView, scrollX: Int, lastPosition: Int) {
        if (recyclerView.adapter == null || recyclerView.layoutManager == null) {
            return
        }
        val snapView = findSnapView(recyclerView.layoutManager)
        if (snapView != null) {
            val width = snapView.width
            // Example: width 300 and scrollX 450 give visibleCount 4 and percent 1, so positions
            // lastPosition-4 through lastPosition+3 are updated. Indexes outside the adapter range
            // are skipped.
            val visibleCount = Math.abs(scrollX / width) + 3
            val percent = Math.min(Math.abs(scrollX * 1f / width), 1f)
            val endPos = lastPosition + visibleCount
            for (i in lastPosition - visibleCount until endPos) {
                if (i < 0 || i >= recyclerView.adapter!!.itemCount) {
                    continue
                }
                val itemView = recyclerView.layoutManager!!.findViewByPosition(i)
                // Kotlin's remainder keeps the sign, so negative odd distances also take the odd
                // branch.
                if ((lastPosition - i) % 2 == 0) {
                    if (itemView != null) {
                        if (itemView.tag != null && itemView.tag is OnBannerChangeListener) {
                            (itemView.tag as OnBannerChangeListener).moveOut(percent)
                        } else {
                            // Even-distance pages go from full size toward mScale. At percent 0.5,
                            // scaleY reaches 0.95 and alpha reaches 0.75.
                            itemView.scaleY = 1f + (mScale - 1f) * percent
                            itemView.alpha = 1f + (mAlpha - 1f) * percent
                        }
                    }
                } else {
                    if (itemView != null) {
                        if (itemView.tag != null && itemView.tag is OnBannerChangeListener) {
                            (itemView.tag as OnBannerChangeListener).moveIn(percent)
                        } else {
                            // Odd-distance pages rest at mScale and mAlpha and grow back to full
                            // as percent reaches 1.
                            itemView.scaleY = mScale + (1 - mScale) * percent
                            itemView.alpha = mAlpha + (1 - mAlpha) * percent
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Resting scale and alpha of pages at an odd distance from the snapped one.
         */
        private const val mScale = 0.9f
        private const val mAlpha = 0.5f
    }
}
