/*
 * Gives a CardView a fixed aspect ratio. A positive widthRatio makes the width the height times
 * the ratio; a positive heightRatio makes the height the width times the ratio. The base side
 * comes from an exact parent spec, or else from a first measure with the original specs, and the
 * final measure uses exact specs for both sides. Only one ratio may be positive: the constructor
 * throws otherwise, and each setter clears the other ratio.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.r2.diablo.arch.component.uikit.R;

/**
 * 按宽高比例布局，当height或width不是确定值时，先测量得到该值再按比例计算
 */
public class WidthHeightRatioCardView extends CardView {

    /**
     * Width per unit of height, 0 when unused; the one-argument constructor leaves both ratios at
     * 0.
     */
    private float mWidthRatio;

    private float mHeightRatio;

    public WidthHeightRatioCardView(Context context) {
        super(context);
    }

    public WidthHeightRatioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WidthHeightRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WidthHeightRatio, defStyleAttr, -1);
        if (ta != null) {
            mWidthRatio = ta.getFloat(R.styleable.WidthHeightRatio_widthRatio, 0);
            mHeightRatio = ta.getFloat(R.styleable.WidthHeightRatio_heightRatio, 0);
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
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredHeight();
            }
            // Example: widthRatio 1.5 and a height of 200 give an exact width of 300; the cast
            // drops any fraction.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size * mWidthRatio), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mHeightRatio > 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int size = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 0 or a mode that is not exact means the parent did not fix it, so the
            // card measures itself first.
            if (size <= 0 || mode != MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                size = getMeasuredWidth();
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (size * mHeightRatio), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHeightRatio(float mHeightRatio) {
        this.mHeightRatio = mHeightRatio;
        if (mHeightRatio > 0) {
            this.mWidthRatio = 0;
        }
        requestLayout();
    }

    /**
     * A positive width ratio switches off the height ratio before the new layout is requested.
     */
    public void setWidthRatio(float mWidthRatio) {
        this.mWidthRatio = mWidthRatio;
        if (mWidthRatio > 0) {
            this.mHeightRatio = 0;
        }
        requestLayout();
    }
}
