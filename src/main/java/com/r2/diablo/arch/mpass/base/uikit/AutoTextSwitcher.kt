/*
 * Rotates a list of strings through a TextSwitcher on a fixed period and shows a default hint when
 * the list is empty. refreshData replaces the list and calls schedule. schedule cancels the old
 * Timer, shows the current text without animation and, for two or more entries, starts a new
 * Timer. Each timer tick posts next to the main thread, which moves to the entry after the
 * displayed text. Hiding the view pauses rotation at once, showing it resumes after one second,
 * and detaching stops the timer.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.r2.diablo.arch.mpass.base.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class AutoTextSwitcher : TextSwitcher, ViewSwitcher.ViewFactory {
    /**
     * Shown when the list is empty; comes from the defaultText attribute, or from a string
     * resource if that attribute is empty.
     */
    private var mDefaultText: CharSequence? = null
    private var mTextLayoutId: Int = 0
    private val mTextList = mutableListOf<String>()
    /**
     * Replaced in schedule, because a cancelled Timer cannot take new tasks.
     */
    private var mTimer = Timer()
    /**
     * Timer tasks run on the Timer's own thread, so they post through this main-looper handler to
     * touch the view.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val next = object : Runnable {
        override fun run() {
            // While paused the timer keeps firing, but these ticks are skipped.
            if (!mIsPaused) {
                getNextText()?.apply {
                    setText(this)
                }
            }
        }
    }

    private val mResumeRunnable = object : Runnable {
        override fun run() {
            resume()
        }
    }

    private var mIsPaused: Boolean = false

    constructor(context: Context?) : super(context) {
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    /**
     * 当前显示文本在列表中的位置，加上偏移后取模
     */
    private fun currentIndex( offset: Int = 0): Int {
        // Position is found by looking up the displayed text, so a duplicate string resolves to
        // its first occurrence. Example: list [a,b,c] showing c gives (2+1)%3=0, so a is next.
        // Text not in the list counts as index 0. Callers check for an empty list first, because
        // the size is the divisor.
        val currViewText = (currentView as TextView).text?.toString()
        val indexOf = mTextList.indexOf(currViewText)
        return abs((if (indexOf == -1) 0 else indexOf) + offset) % mTextList.size
    }

    private fun getNextText(): String? {
        if (mTextList.isEmpty()) return null
        return mTextList[currentIndex( 1)]
    }

    private fun getTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                mHandler.post(next)
            }
        }
    }

    private fun init(attrs: AttributeSet?) {
        setupAttributes(attrs)
        setFactory(this)
        setCurrentText(mDefaultText)
        setInAnimation(context, R.anim.mg_text_switch_in_anim)
        setOutAnimation(context, R.anim.mg_text_switch_out_anim)
    }

    private fun pause() {
        mIsPaused = true
    }

    private fun resume() {
        mIsPaused = false
    }

    private fun schedule(isStart: Boolean, period: Long = 3000) {
        // Cancelling before the isStart check means both stopping and restarting drop pending
        // ticks.
        mTimer.cancel()
        if (!isStart) return
        getCurrentText()?.apply {
            setCurrentText(this)
        }
        mIsPaused = false
        // Zero or one entry leaves nothing to rotate, so no timer is started.
        if (mTextList.size <= 1) return
        mTimer = Timer()
        // The first switch comes after one period, then one every period (3000 ms by default).
        mTimer.schedule(getTimerTask(), period, period)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoTextSwitcher)
        mTextLayoutId = typedArray.getResourceId(
            R.styleable.AutoTextSwitcher_textLayoutId,
            R.layout.mg_item_search_text_default
        )
        mDefaultText = typedArray.getText(R.styleable.AutoTextSwitcher_defaultText)
        if (TextUtils.isEmpty(mDefaultText)) {
            mDefaultText = resources.getText(R.string.mg_hint_home_search)
        }
        typedArray.recycle()
    }

    fun getCurrentText(): String? {
        if (mTextList.isEmpty()) return mDefaultText?.toString()
        return mTextList[currentIndex()]
    }

    override fun makeView(): View? {
        // attachToRoot is false because the switcher adds each view itself.
        return LayoutInflater.from(context).inflate(mTextLayoutId, this, false)
    }

    override fun onDetachedFromWindow() {
        schedule(false)
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            // Rotation restarts one second after the view becomes visible. Hiding it removes that
            // pending resume so a stale one cannot unpause a hidden view.
            postDelayed(mResumeRunnable, 1000)
        } else {
            removeCallbacks(mResumeRunnable)
            pause()
        }
    }

    /**
     * 刷新数据
     */
    fun refreshData(list: List<String>?) {
        // A null list leaves the list empty, so schedule shows the default text and starts no
        // timer.
        mTextList.clear()
        if (list != null) {
            mTextList.addAll(list)
        }
        schedule(true)
    }
}
