/*
 * Sizes the layout to a fixed aspect ratio, with one side taken from the parent or from a first
 * measure. widthRatio sets the width to the height times the ratio, and heightRatio sets the
 * height to the width times the ratio. Only one of them may be positive; with neither, it measures
 * like a plain FrameLayout. The setters keep the one-positive rule and request a new layout.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.r2.diablo.arch.component.uikit.R;

/**
 * 按宽高比例布局，当height或width不是确定值时，先测量得到该值再按比例计算
 */
public class WidthHeightRadioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; used only when greater than 0.
     */
    private float mWidthRatio;
    private float mHeightRatio;

    public WidthHeightRadioFrameLayout(Context context) {
        super(context);
    }

    public WidthHeightRadioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WidthHeightRadioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WidthHeightRatio, defStyleAttr, -1);
        if (ta != null) {
            mWidthRatio = ta.getFloat(R.styleable.WidthHeightRatio_widthRatio, 0);
            mHeightRatio = ta.getFloat(R.styleable.WidthHeightRatio_heightRatio, 0);
            // Setting both in XML fails at inflation.
            if (mWidthRatio > 0 && mHeightRatio > 0) {
                throw new IllegalStateException("widthHeightRatio and heightWidthRatio must not both be greater than 0.");
            }
            ta.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidthRatio > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // A height that is not exact, or is 0, is found by measuring once with the original
            // specs.
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredHeight();
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size * mWidthRatio), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mHeightRatio > 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredWidth();
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            // Example: heightRatio 0.5625 and an exact width of 1080 give 607.5, cast down to a
            // height of 607.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size * mHeightRatio), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHeightRatio(float mHeightRatio) {
        this.mHeightRatio = mHeightRatio;
        // A positive height ratio clears the width ratio. A value of 0 or less leaves the width
        // ratio unchanged, and with both at 0 the layout measures normally.
        if (mHeightRatio > 0) {
            this.mWidthRatio = 0;
        }
        requestLayout();
    }

    public void setWidthRatio(float mWidthRatio) {
        this.mWidthRatio = mWidthRatio;
        if (mWidthRatio > 0) {
            this.mHeightRatio = 0;
        }
        requestLayout();
    }
}
