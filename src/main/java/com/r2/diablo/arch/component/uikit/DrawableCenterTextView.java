/*
 * TextView that centers its text together with its left and right compound drawables as one block.
 * It measures the text as a single line, adds the drawables' intrinsic widths plus one drawable
 * padding per drawable present, and splits the leftover width in half. With a right drawable it
 * applies that half as left and right padding. Otherwise it shifts the canvas before the normal
 * drawing.
 */
package com.r2.diablo.arch.component.uikit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 将文字与左右两侧的 drawable 作为整体居中显示
    @Override
    public void onDraw(Canvas canvas) {
        Drawable[] dr = getCompoundDrawables();
        // Top and bottom drawables (indexes 1 and 3) play no part in the centering.
        if (dr != null && (dr[0] != null || dr[2] != null)) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = 0;
            int drawableWidth = 0;
            if (dr[0] != null) {
                drawableWidth = dr[0].getIntrinsicWidth();
                drawablePadding = getCompoundDrawablePadding();
            }
            if (dr[2] != null) {
                drawableWidth += dr[2].getIntrinsicWidth();
                drawablePadding += getCompoundDrawablePadding();
            }
            float contentWidth = textWidth + drawableWidth + drawablePadding;
            if (getWidth() - contentWidth > 0) {
                //  getwidth() 控件的实际宽度 int
                int dx = (int) (getWidth() - contentWidth) / 2;//TextView的实际宽度被平分
                if (dr[2] != null){
                    // 有右侧 drawable 时，重置左右边距
                    if (dx != getPaddingLeft() || dx != getPaddingRight()) {
                        setPadding(dx, 0, dx, 0);
                    }
                } else {
                    if (dx - getPaddingLeft() > 0){//平移
                        // Shifts by dx minus the existing left padding. With dx 75 and padding 15,
                        // the canvas moves 60.
                        canvas.translate(dx - getPaddingLeft(), 0);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
}
