/*
 * Draws a translucent mask over the whole layout with one rectangle, optionally rounded, left
 * clear, then draws the children on top. setRect stores the hole and triggers a redraw; with no
 * rect set, only the children are drawn.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 遮罩层，中间空出一个框
 * 在frame layout dispatchDraw中绘制
 */
public class HollowMaskFrameLayout extends FrameLayout {
    /**
     * 用于清除中间镂空区域的画笔
     */
    private final Paint mRectPaint = new Paint();
    /**
     * saveLayer 使用的画笔
     */
    private final Paint mLayerPaint = new Paint();
    private int mMaskColor;
    private RectF mRect;
    private float mRound;

    public HollowMaskFrameLayout(Context context) {
        this(context, null);
    }

    public HollowMaskFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HollowMaskFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The CLEAR transfer mode erases whatever the shape covers, so this paint's color and
        // alpha do not change the result.
        mRectPaint.setColor(0x00FFFFFF);
        mRectPaint.setAlpha(0);
        mRectPaint.setAntiAlias(true);
        mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setWillNotDraw(false);

        mMaskColor = Color.parseColor("#B3000000");
    }

    public void setRect(Rect rect) {
        setRect(new RectF(rect));
    }

    public void setRect(RectF rect) {
        mRect = rect;
        invalidate();
    }

    public void setRound(float round) {
        // Stored only; it is read by the next dispatchDraw, and a value of 0 or less draws square
        // corners.
        mRound = round;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (mRect != null) {
            // 在独立图层中先铺满遮罩色，再清除中间区域
            int layerCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mLayerPaint, Canvas.ALL_SAVE_FLAG);

            canvas.drawColor(mMaskColor);
            if (mRound > 0) {
                canvas.drawRoundRect(mRect, mRound, mRound, mRectPaint);
            } else {
                canvas.drawRect(mRect, mRectPaint);
            }
            // Compositing the layer back here keeps the cleared hole from erasing the content
            // drawn beneath this view on the canvas.
            canvas.restoreToCount(layerCount);
        }
        super.dispatchDraw(canvas);
    }
}
