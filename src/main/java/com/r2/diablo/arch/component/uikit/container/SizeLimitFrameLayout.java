/*
 * A FrameLayout whose measured width and height are capped by the maxWidth and maxHeight
 * attributes of the SizeLimit styleable. init reads both caps once at construction. onMeasure
 * measures normally and, when a result exceeds its cap, measures again with that side fixed at the
 * cap.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.r2.diablo.arch.component.uikit.R;

public class SizeLimitFrameLayout extends FrameLayout {
    private int mMaxWidth;
    private int mMaxHeight;

    public SizeLimitFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SizeLimitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SizeLimitFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public SizeLimitFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 0 means no cap, and both stay 0 when no attributes are given.
        int maxWidth = 0;
        int maxHeight = 0;

        if (null != attrs) {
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
        // Example: cap 300 and a measured width of 420 give a second pass with width exactly 300;
        // a measured 250 is left as is.
        if (mMaxWidth > 0 && width > mMaxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
            measureAgain = true;
        }
        if (mMaxHeight > 0 && height > mMaxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
            measureAgain = true;
        }
        // The second pass reuses the original spec for a side that was within its cap, and the
        // children are measured again under the new specs.
        if (measureAgain) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
