/*
 * Detects a long press on a host view from the touch events the host forwards. DOWN schedules a
 * callback after the system long-press timeout; a move beyond the touch slop, or an UP or CANCEL,
 * removes it. When the callback runs it calls performLongClick on the host. The return value tells
 * the host to consume the UP or CANCEL that ends a gesture whose long click already fired.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongClickEventHandler {
    private final View mTargetView;
    private final int mLongPressTime;
    private final Runnable mLongClickRunnable;
    /**
     * Squared so moves can be compared without a square root; a slop of 8 px gives 64.
     */
    private final int mTouchSlopSquare;
    /**
     * for ignoring move event
     */
    private float mDownX;
    private float mDownY;

    /**
     * Set by the callback and cleared on the next DOWN or on the UP or CANCEL that consumes it.
     */
    private boolean mLongClickPerformed;

    public LongClickEventHandler(View targetView) {
        mLongPressTime = ViewConfiguration.getLongPressTimeout();
        mTargetView = targetView;
        final int longTouchSlop = ViewConfiguration.get(targetView.getContext())
                .getScaledTouchSlop();
        mTouchSlopSquare = longTouchSlop * longTouchSlop;
        mLongClickRunnable = new Runnable() {
            @Override
            public void run() {
                mLongClickPerformed = true;
                mTargetView.performLongClick();
            }
        };
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean consume = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDownY = y;
            mLongClickPerformed = false;
            // Removing first keeps only one callback pending if DOWN arrives twice.
            mTargetView.removeCallbacks(mLongClickRunnable);
            mTargetView.postDelayed(mLongClickRunnable, mLongPressTime);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!mLongClickPerformed) {
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                float squareLen = deltaX * deltaX + deltaY * deltaY;
                if (squareLen > mTouchSlopSquare) {
                    mTargetView.removeCallbacks(mLongClickRunnable);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTargetView.removeCallbacks(mLongClickRunnable);
            if (mLongClickPerformed) {
                mLongClickPerformed = false;
                consume = true;
            }
        }
        return consume;
    }

    public void cancelLongPress() {
        mTargetView.removeCallbacks(mLongClickRunnable);
    }
}
