/*
 * Image view that can tint its whole area by painting a single-colour rectangle over the drawn
 * image. The colour and an on/off flag are set separately. onDraw paints the overlay only when a
 * non-zero colour is set and the flag is on.
 */
package com.r2.diablo.arch.component.uikit.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

public class MaskImageView extends AppCompatImageView {

    private Paint mMaskPaint = new Paint();
    private int mMaskColor;
    private boolean mShowMask;

    private RectF oval;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mMaskPaint.setAntiAlias(true);
        oval = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (mMaskPaint == null) {
            return;
        }

        // A colour of 0 (fully transparent) counts as no mask, so the rectangle is skipped.
        if (mMaskColor != 0 && mShowMask) {
            mMaskPaint.setColor(mMaskColor);

            canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
        }
    }

    /**
     * Stores the colour without invalidating, so a change shows at the next redraw, for example
     * the one setMaskVisibility requests.
     */
    public void setMaskColor(@ColorInt int color) {
        mMaskColor = color;
    }

    public void setMaskVisibility(boolean visibility) {
        mShowMask = visibility;
        invalidate();
    }
}
