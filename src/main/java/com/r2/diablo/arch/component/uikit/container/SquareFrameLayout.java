/*
 * Makes the layout square. With a nonzero width size, both sides become exactly that width;
 * otherwise the height size is used. When both sizes are 0, it measures normally and copies the
 * measured width into the height.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 正方形布局：有width或height约束时按约束取边长，都为0时以测量宽度为边长
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width measurement
        int widthMeasure = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasure = View.MeasureSpec.getSize(heightMeasureSpec);
        // One exact spec, passed as both the width and the height.
        int mSpec;
        //布局可能没有设定宽度或者高度的约束，所以要处理
        if (widthMeasure == 0 && heightMeasure == 0) {
            //按原规格测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            //使该布局为正方形
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        } else {
            // Here the width size is 0, so the larger of the two is the height size; a 0 width
            // with height 300 gives a 300 x 300 square.
            if (widthMeasure == 0) {
                //如果width没有约束，取两者中大的值作为边长
                mSpec = View.MeasureSpec.makeMeasureSpec(Math.max(widthMeasure, heightMeasure), View.MeasureSpec.EXACTLY);
            } else {
                //如果有约束则使用width约束
                mSpec = View.MeasureSpec.makeMeasureSpec(widthMeasure, View.MeasureSpec.EXACTLY);
            }
            //设置好MeasureSpec让子元素重新测量
            super.onMeasure(mSpec, mSpec);
        }
    }
}
