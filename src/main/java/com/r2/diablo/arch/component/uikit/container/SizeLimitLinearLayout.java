/*
 * A LinearLayout that caps its measured width and height. The caps come from the SizeLimit
 * styleable at construction or from the setters, and a value of 0 or less leaves that side free.
 * onMeasure runs the normal measure, and only if a side came out larger than its cap does it
 * measure again with that side fixed at the cap.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.r2.diablo.arch.component.uikit.R;

public class SizeLimitLinearLayout extends LinearLayout {
    private int mMaxWidth;
    private int mMaxHeight;

    public SizeLimitLinearLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public SizeLimitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        int maxWidth = 0;
        int maxHeight = 0;

        if (null != attrs) {
            // Dimensions are read as pixel offsets, so fractional pixel values are truncated.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SizeLimit, defStyleAttr, 0);
            if (null != ta) {
                maxWidth = ta.getDimensionPixelOffset(R.styleable.SizeLimit_maxWidth, 0);
                maxHeight = ta.getDimensionPixelOffset(R.styleable.SizeLimit_maxHeight, 0);
                ta.recycle();
            }
        }
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean measureAgain = false;
        // Example: cap 200 and a measured width of 280 give a second pass with width exactly 200,
        // which also measures the children again.
        if (mMaxWidth > 0 && width > mMaxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            measureAgain = true;
        }
        if (mMaxHeight > 0 && height > mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
            measureAgain = true;
        }
        if (measureAgain) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Stores the cap only; it applies from the next measure pass.
     */
    public void setMaxHeight(int mMaxHeight) {
        this.mMaxHeight = mMaxHeight;
    }

    /**
     * Same as setMaxHeight; a value of 0 removes the width cap.
     */
    public void setMaxWidth(int mMaxWidth) {
        this.mMaxWidth = mMaxWidth;
    }
}
