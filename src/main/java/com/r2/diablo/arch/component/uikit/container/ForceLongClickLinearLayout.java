/*
 * A LinearLayout that stays non-long-clickable and lets a LongClickEventHandler time the long
 * press from the raw touch stream, so a long click can fire while children handle the touches.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * @see ForceLongClickFrameLayout
 */
public class ForceLongClickLinearLayout extends LinearLayout {
    private final LongClickEventHandler mLongClickEventHandler = new LongClickEventHandler(this);

    public ForceLongClickLinearLayout(Context context) {
        this(context, null);
    }

    public ForceLongClickLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLongClickLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setLongClickable(false);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(false);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongClickEventHandler.cancelLongPress();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // True once the handler has fired a long click and then sees UP or CANCEL, so that event
        // never reaches the children.
        if (mLongClickEventHandler.handleTouchEvent(event)) {
            return true;
        }
        super.dispatchTouchEvent(event);
        // Always true, so after DOWN the rest of the gesture keeps reaching this layout and its
        // handler.
        return true;
    }
}
