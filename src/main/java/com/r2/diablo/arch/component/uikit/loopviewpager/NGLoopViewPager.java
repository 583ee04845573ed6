/*
 * Looping pager that adds timed auto-advance and single-tap item clicks. A Handler on the
 * constructing thread's looper re-posts one message every period while auto-switch is on, and each
 * message advances to the next real item with animation. Touch down removes the pending message,
 * and release or cancel re-arms it. Detaching turns auto-switch off and records that it was
 * running, so re-attaching turns it back on. A GestureDetector fed from onTouchEvent recognises
 * taps, which report the current real item.
 */
package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NGLoopViewPager extends LoopViewPager {

    private static final long DEFAULT_AUTO_SWITCH_REPEAT_PERIOD = 5 * 1000;
    private static final int MSG_SWITCH = 0;

    private boolean mCanLoop = true;

    private boolean mAutoSwitch = false;
    private long mAutoSwitchPeriod = DEFAULT_AUTO_SWITCH_REPEAT_PERIOD;
    /**
     * True only when a detach stopped a running auto-switch, so re-attach restarts only what it
     * stopped.
     */
    private boolean mStoppedInDetach;

    private GestureDetector mGestureDetector;
    private OnItemClickListener mItemClickListener;

    public NGLoopViewPager(Context context) {
        super(context);
        init();
    }

    public NGLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void autoSwitchToNext() {
        // Works in real indices; on the last item the value passed equals the real count and is
        // left to setCurrentItem's conversion.
        setCurrentItem(getCurrentItem() + 1, true);
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(getCurrentItem());
                }
                // Returning true makes onTouchEvent consume the tap's up event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing the message on touch down keeps a switch from firing mid-drag. Release
                // re-arms it only if auto-switch is enabled.
                stopAutoSwitch();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                startAutoSwitch();
                break;

        }

        return super.dispatchTouchEvent(ev);
    }

    public long getAutoSwitchPeriod() {
        return mAutoSwitchPeriod;
    }

    public boolean isAutoSwitch() {
        return mAutoSwitch;
    }

    public boolean isCanLoop() {
        return mCanLoop;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStoppedInDetach) {
            mStoppedInDetach = false;
            setAutoSwitch(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAutoSwitch) {
            setAutoSwitch(false);
            mStoppedInDetach = true;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SWITCH) {
                return;
            }

            // Each message posts the next, so one message is pending while running; stopAutoSwitch
            // breaks the chain by removing it.
            if (mHandler == null) {
                return;
            }

            autoSwitchToNext();
            mHandler.sendEmptyMessageDelayed(MSG_SWITCH, mAutoSwitchPeriod);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events the detector consumes, such as a completed tap, are not passed on to ViewPager.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        return super.onTouchEvent(ev);
    }

    public void setAutoSwitch(boolean enable) {
        mAutoSwitch = enable;

        if (enable) {
            startAutoSwitch();
        } else {
            stopAutoSwitch();
        }
    }

    public void setAutoSwitchPeriod(long period) {
        // A new period applies from the next message posted.
        mAutoSwitchPeriod = period;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnLoopPageChangeListener(OnLoopPageChangeListener onLoopPageChangeListener) {
        mOnLoopPageChangeListener = onLoopPageChangeListener;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    public void startAutoSwitch() {
        // Clearing first keeps repeated calls from queueing several messages, which would shorten
        // the interval.
        stopAutoSwitch();

        if (mAutoSwitch) {
            mHandler.sendEmptyMessageDelayed(MSG_SWITCH, mAutoSwitchPeriod);
        }
    }


    public void stopAutoSwitch() {
        mHandler.removeMessages(MSG_SWITCH);
    }

}
