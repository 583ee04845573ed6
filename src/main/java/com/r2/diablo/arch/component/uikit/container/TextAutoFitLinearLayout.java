/*
 * Lays its children out as a normal LinearLayout, then narrows one chosen TextView so it fits the
 * width the other children leave. The position attribute picks the TextView by child index. After
 * inflation, init splits the children into that view and mOtherViews, and addView and
 * onViewRemoved keep the list current. onMeasure sums the visible other children's widths with
 * margins and re-measures only the TextView when it is wider than what remains.
 */
package com.r2.diablo.arch.component.uikit.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.r2.diablo.arch.component.uikit.R;

import java.util.ArrayList;

/**
 * 每个子view都显示，其中有一个textview，其左右可能会有若干个其他view，每个view有左右margin
 * 文字可能被压缩，其他view占用宽度后剩余多少，就给文字多少
 */
public class TextAutoFitLinearLayout extends LinearLayout {

    /**
     * the reference should be removed when a view is removed
     */
    private ArrayList<View> mOtherViews = new ArrayList<>();
    /**
     * Null when the child at mTextViewPosition is not a TextView; then nothing is re-measured.
     */
    private TextView mAutoFitTextView;

    /**
     * Child index of the TextView, read from the position attribute, 0 by default.
     */
    private int mTextViewPosition;

    public TextAutoFitLinearLayout(Context context) {
        this(context, null);
    }

    public TextAutoFitLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextAutoFitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributeSet(attrs, defStyleAttr);
    }

    /**
     * Runs from onFinishInflate, when all XML children are present.
     */
    private void init() {
        if (getChildAt(mTextViewPosition) instanceof TextView) {
            mAutoFitTextView = (TextView) getChildAt(mTextViewPosition);
        }
        int childCount = getChildCount();
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                if (i != mTextViewPosition) {
                    if (!mOtherViews.contains(getChildAt(i))) {
                        mOtherViews.add(getChildAt(i));
                    }
                }

            }
        }

        // During inflation addView runs while mAutoFitTextView is still null, so the text view was
        // added to the list too; it is taken out here.
        if (mAutoFitTextView != null) {
            mOtherViews.remove(mAutoFitTextView);
        }

    }

    private void parseAttributeSet(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextAutoFitLinearLayout, defStyleAttr, -1);
        mTextViewPosition = ta.getInt(R.styleable.TextAutoFitLinearLayout_position, 0);
        ta.recycle();
    }

    @Override
    public void onFinishInflate() {
        init();
        super.onFinishInflate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Views added after inflation join mOtherViews; the text view itself is left out once init
        // has set it.
        if (child != mAutoFitTextView) {
            if (!mOtherViews.contains(child)) {
                mOtherViews.add(child);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int otherW = 0;
        for (View v : mOtherViews) {
            // Each other view is measured again with this layout's specs and padding, via
            // measureChild, before its width is counted.
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            // Views that are not VISIBLE are still measured but add nothing to otherW; the casts
            // rely on the params being margin params.
            if (v.getVisibility() == VISIBLE) {
                otherW += (v.getMeasuredWidth()
                        + ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).rightMargin);
            }
        }
        // Space left for the text view inside this layout's padding, before its own margins are
        // taken off.
        int availableW = w - getPaddingLeft() - getPaddingRight() - otherW;
        if (mAutoFitTextView != null) {
            int textMeasuredW = mAutoFitTextView.getMeasuredWidth();
            availableW = availableW
                    - ((ViewGroup.MarginLayoutParams) mAutoFitTextView.getLayoutParams()).leftMargin
                    - ((ViewGroup.MarginLayoutParams) mAutoFitTextView.getLayoutParams()).rightMargin;
            // Only the text view is re-measured. For example, width 360, padding 16+16, others 100
            // and text margins 8+8 leave 212, so a 250 px text gets exactly 212. The width spec is
            // given to it directly, since measureChild would take the padding off again.
            if (textMeasuredW > availableW) {
                int availableWSpec = MeasureSpec.makeMeasureSpec(availableW, MeasureSpec.EXACTLY);
                mAutoFitTextView.measure(availableWSpec, getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), mAutoFitTextView.getLayoutParams().height));
            }
        }

    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // Every removal, removeView, removeViewAt or removeAllViews, drops the reference so a
        // removed view no longer counts toward otherW.
        mOtherViews.remove(view);
    }
}
