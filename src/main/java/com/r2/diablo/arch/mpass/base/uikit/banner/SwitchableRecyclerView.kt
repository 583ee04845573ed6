/*
 * Runs a horizontal banner that pages through ScalePageSnapHelper and advances itself on a timer.
 * Each constructor calls init, which attaches the snap helper and a scroll listener. Attaching to
 * a window starts the timer, detaching stops it, and a touch pauses it until release. Each tick
 * smooth-scrolls to the next page and reposts itself. On scroll, the snapped page is reduced
 * modulo the adapter's real count, and the listener is told only when that reduced position
 * changes.
 */
package com.r2.diablo.arch.mpass.base.uikit.banner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter
import com.r2.diablo.arch.component.uikit.loopviewpager.OnLoopPageChangeListener
import com.r2.diablo.arch.component.uikit.recyclerview.HorizontalRecyclerView

/**
 * 可循环切换的轮播图View
 *
 */
class SwitchableRecyclerView : HorizontalRecyclerView {
    lateinit var snapHelper: ScalePageSnapHelper
        private set
    private var mOnLoopPageChangeListener: OnLoopPageChangeListener? = null

    /**
     * Items per page; snapPosition divides by it and autoSwitchToNext multiplies by it.
     */
    private var mSpanCount = 1
    var isAutoSwitch = true
        set(autoSwitch) {
            field = autoSwitch
            // Takes effect at once: true schedules the next tick, and false cancels any pending
            // one.
            if (autoSwitch) {
                startAutoSwitch()
            } else {
                stopAutoSwitch()
            }
        }

    /**
     * 单位：ms
     */
    var autoSwitchPeriod = DEFAULT_AUTO_SWITCH_REPEAT_PERIOD
    /**
     * Stays -1 until the first page is reported.
     */
    var realPosition = -1
        private set

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    @CallSuper
    fun init() {
        snapHelper = ScalePageSnapHelper()
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(mAutoSwitchScrollListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoSwitch()
    }

    override fun onDetachedFromWindow() {
        stopAutoSwitch()
        super.onDetachedFromWindow()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // The event is still passed to super; only the timer is paused or resumed.
            MotionEvent.ACTION_DOWN -> {
                stopAutoSwitch()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE -> {
                startAutoSwitch()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setOnLoopPageChangeListener(onLoopPageChangeListener: OnLoopPageChangeListener?) {
        mOnLoopPageChangeListener = onLoopPageChangeListener
    }

    fun setSpanCount(spanCount: Int) {
        mSpanCount = spanCount
    }

    fun startAutoSwitch() {
        // Cancels first, so repeated calls leave a single pending tick.
        stopAutoSwitch()
        if (isAutoSwitch) {
            postDelayed(mAutoSwitchRunnable, autoSwitchPeriod)
        }
    }

    fun stopAutoSwitch() {
        removeCallbacks(mAutoSwitchRunnable)
    }

    private val mAutoSwitchRunnable: Runnable = object : Runnable {
        override fun run() {
            autoSwitchToNext()
            // Reschedules itself, so ticks continue until stopAutoSwitch removes it.
            postDelayed(this, autoSwitchPeriod)
        }
    }

    private fun autoSwitchToNext() {
        if (layoutManager != null) {
            // Example: span 2 on page 3 targets position 8. With no snapped view the page is -1,
            // so the target is 0.
            layoutManager!!.smoothScrollToPosition(this, null, (snapPosition + 1) * mSpanCount)
        }
    }

    fun getRealCount(adapter: RecyclerView.Adapter<*>?): Int {
        // Other adapter types give 0, which leaves positions unreduced.
        return if (adapter is RecyclerViewAdapter<*>) {
            adapter.count
        } else {
            0
        }
    }

    private val mAutoSwitchScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val position = snapPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val count = getRealCount(adapter)
            // Example: count 5 and position 12 give real position 2.
            val realPosition = if (count > 0) position % count else position
            if (this@SwitchableRecyclerView.realPosition == realPosition) {
                return
            }
            // The listener runs before realPosition is updated, so during the callback the
            // property still holds the previous page.
            internalPageSelected(position, realPosition)
            this@SwitchableRecyclerView.realPosition = realPosition
        }
    }

    internal fun internalPageSelected(position: Int, realPosition: Int) {
        if (mOnLoopPageChangeListener != null) {
            mOnLoopPageChangeListener!!.onPageChange(position, realPosition)
        }
    }

    val snapPosition: Int
        get() {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                val snapView = snapHelper.findSnapView(layoutManager)
                if (snapView != null) {
                    // Example: span 2 and layout position 7 give page 3.
                    val currentPosition = layoutManager.getPosition(snapView)
                    /*currentPosition   获得的是未换算过的pos   所以需要换算*/
                    return currentPosition / mSpanCount
                }
            }
            return RecyclerView.NO_POSITION
        }

    companion object {
        private const val DEFAULT_AUTO_SWITCH_REPEAT_PERIOD = 5000L
    }
}
