/*
 * Shows a row of text tags in a horizontal LinearLayout and drops any tag that would not fit on
 * one line. setData fills the row: it reuses existing TextView children, inflates new ones from a
 * layout resource when there are more strings, and hides the extra children when there are fewer.
 * onMeasure then adds up each child's width and margins and hides children once that sum passes
 * the inner width. Every child is expected to be a TextView with margin layout params.
 */
package com.r2.diablo.arch.mpass.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.mpass.base.R;

import java.util.List;

/**
 * 单行排列展示标签的控件
 *
 */
public class OneLineTagView extends LinearLayout {

    public OneLineTagView(Context context) {
        super(context);
        init();
    }

    public OneLineTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneLineTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OneLineTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the row stays horizontal however the view is created.
     */
    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Running width of all children so far, including ones already hidden. A child is set to
        // GONE as soon as this passes the width minus horizontal padding; for example, 100 px wide
        // with 10 px padding on each side gives a limit of 80 px.
        int total = 0;
        final int childCount = getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            total += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (total > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
                child.setVisibility(View.GONE);
            }
        }
    }

    public void setData(List<String> stringList) {
        // Null or empty input leaves the current tags unchanged rather than clearing them.
        if (stringList == null || stringList.isEmpty()) {
            return;
        }
        final int cnt = getChildCount();
        int dataSize = stringList.size();
        if (dataSize > cnt) {
            for (int i = 0; i < cnt; i++) {
                TextView tagTextView = (TextView) getChildAt(i);
                tagTextView.setText(stringList.get(i));
                tagTextView.setVisibility(View.VISIBLE);
            }
            TextView tagTextView;
            for (int i = cnt; i < dataSize; i++) {
                tagTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.mg_game_tag_item, this, false);
                LinearLayout.LayoutParams lp = (LayoutParams) tagTextView.getLayoutParams();
                // Only tags after the first get an 8 dp left margin. For example, going from 3
                // children to 5 strings reuses three TextViews and inflates two, each with the
                // gap.
                if (getChildCount() > 0) {
                    lp.leftMargin = dp2px(getContext(), 8);
                }
                this.addView(tagTextView, lp);
                tagTextView.setVisibility(View.VISIBLE);
                tagTextView.setText(stringList.get(i));
            }
        } else if (dataSize == cnt) {
            for (int i = 0; i < cnt; i++) {
                TextView tagTextView = (TextView) getChildAt(i);
                tagTextView.setText(stringList.get(i));
                tagTextView.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < dataSize; i++) {
                TextView tagTextView = (TextView) getChildAt(i);
                tagTextView.setText(stringList.get(i));
                tagTextView.setVisibility(View.VISIBLE);
            }
            for (int i = dataSize; i < cnt; i++) {
                TextView tagTextView = (TextView) getChildAt(i);
                tagTextView.setVisibility(View.GONE);
            }
        }
    }

    private static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 1.33 gives
        // 10.64 + 0.5, which truncates to 11.
        return (int) (dpValue * scale + 0.5f);

    }
}
