package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 长按由 LongClickEventHandler 自行检测并触发，自身始终不设为 long clickable。
 * 看看源码，有下面的代码，如果 view 是 clickable，或者 longclickable 就会消费：
 * <pre>
 * // a disabled view that is clickable still consumes the touch
 * // events, it just doesn't respond to them.
 * return (((viewFlags & CLICKABLE) == CLICKABLE || (viewFlags & LONG_CLICKABLE) == LONG_CLICKABLE));
 * </pre>
 */
public class ForceLongClickFrameLayout extends FrameLayout {

    /**
     * Created after super() has run, so the handler can read ViewConfiguration from this view's
     * context.
     */
    private final LongClickEventHandler mLongClickEventHandler = new LongClickEventHandler(this);

    public ForceLongClickFrameLayout(Context context) {
        this(context, null);
    }

    public ForceLongClickFrameLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceLongClickFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //避免view long click 事件被consume
        super.setLongClickable(false);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // The flag stays off whatever is passed, including when setOnLongClickListener tries to
        // enable long clicking.
        super.setLongClickable(false);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongClickEventHandler.cancelLongPress();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // True only on the release after a long click fired. Children never see that release, so
        // no click follows the long click.
        if (mLongClickEventHandler.handleTouchEvent(event)) {
            return true;
        }
        super.dispatchTouchEvent(event);
        // Always true, so MOVE and UP keep arriving here even when nothing consumes DOWN.
        return true;
    }
}
