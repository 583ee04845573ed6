/*
 * A LinearLayout that holds tab title views and draws three things beneath them: a rounded
 * selection indicator, a bottom border across the full width, and vertical dividers between
 * neighbouring children. onViewPagerPageChanged stores the page position and scroll offset and
 * requests a redraw. onDraw then slides the indicator, and blends its colour, between the selected
 * child and the next one. Colours come from the custom colorizer when one is set; otherwise they
 * come from the built-in SimpleTabColorizer, and setting divider or indicator colours clears the
 * custom one. The border, indicator size and padding setters do not invalidate, so their changes
 * show only on the next redraw.
 */
package com.r2.diablo.arch.component.uikit.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.r2.diablo.arch.library.base.util.ViewUtils;

public class SlidingTabStrip extends LinearLayout {

    /**
     * Converted to pixels by multiplying by screen density and truncating to int, for example 2
     * dips at density 3 gives 6 px.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;

    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;

    /**
     * Fraction of the strip height used for each divider's length; onDraw clamps it to the 0 to 1
     * range, so at height 48 px it gives 24 px.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

    // 设置tab间分割线的宽度
    private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;

    // 设置tab间分割线的颜色 -- 透明度
    private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;

    // 默认蓝色
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xff33b5e5;

    /**
     * Indicator height in dips, truncated to whole pixels in the constructor; for example, at
     * density 2.75 it gives 22 px.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 8;

    // tab的颜色
    private final SimpleTabColorizer mDefaultTabColorizer;

    /**
     * The theme foreground colour with its alpha replaced by the border alpha constant.
     */
    private final int mDefaultBottomBorderColor;

    private final Paint mSelectedIndicatorPaint;

    // tab分割线画笔
    private final Paint mDividerPaint;

    private final float mDividerHeight;

    // 底部边线画笔
    private final Paint mBottomBorderPaint;

    /**
     * Starts as whole pixels from the constructor, but setSelectedIndicatorHeight can store
     * fractional pixels.
     */
    private float mSelectedIndicatorThickness;

    /**
     * When greater than zero, the indicator has this fixed pixel width, centred under the tab.
     * Zero or less makes it span the tab minus mSelectedIndicatorPadding on each side.
     */
    private float mSelectedIndicatorWidth;

    /**
     * Inset applied to both ends of the indicator, but only when no fixed indicator width is set.
     */
    private float mSelectedIndicatorPadding;

    /**
     * Whenever the strip has children this must be a valid child index, because onDraw reads that
     * child's bounds.
     */
    private int mSelectedPosition;

    /**
     * How far the indicator has moved toward the next tab; 0 draws it exactly under the selected
     * tab.
     */
    private float mSelectionOffset;

    /**
     * When non-null, this takes priority over mDefaultTabColorizer in onDraw.
     */
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;

    // 底部边线高度
    private int mBottomBorderThickness;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout without a background skips onDraw by default; clearing this flag makes
        // the indicator, border and dividers get drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolving references gives the final foreground colour value in outValue.data, which
        // then serves as the base colour for the border and dividers.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        mDefaultBottomBorderColor = setColorAlpha(themeForegroundColor,
                DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        mDefaultTabColorizer = new SimpleTabColorizer();
        mDefaultTabColorizer.setIndicatorColors(DEFAULT_SELECTED_INDICATOR_COLOR);
        mDefaultTabColorizer
                .setDividerColors(setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA));

        mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        mBottomBorderPaint = new Paint();
        mBottomBorderPaint.setColor(mDefaultBottomBorderColor);

        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        mSelectedIndicatorPaint = new Paint();

        mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
    }

    /**
     * Mixes each RGB channel, giving color1 the weight ratio and color2 the rest. For example,
     * with ratio 0.25 and red channels of 200 and 40, red becomes 50 + 30 = 80. Alpha is dropped,
     * so the result is fully opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Keeps the RGB channels and swaps in the given alpha. Both alpha constants are below 0x80, so
     * widening the byte to int keeps them positive.
     */
    private static int setColorAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The clamp keeps the divider within the strip height even if the fraction were set
        // outside the 0 to 1 range.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer =
                mCustomTabColorizer != null ? mCustomTabColorizer : mDefaultTabColorizer;

        if (childCount > 0) {
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(mSelectedPosition);

            // Centres a fixed-width indicator inside the tab. For a tab 120 px wide and an
            // indicator 40 px wide, the padding is 40, so left moves in by 40 and right moves in
            // by 40; the int fields truncate any fractional padding.
            if (mSelectedIndicatorWidth > 0) {
                float padding = (selectedTitle.getWidth() - mSelectedIndicatorWidth) / 2;
                left += padding;
                right -= padding;
            }

            // Interpolation happens only while scrolling toward an existing next tab, so on the
            // last tab the indicator stays put.
            if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    // Blends toward the next tab's colour in proportion to the offset; at offset
                    // 0.5 the two colours mix evenly.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(mSelectedPosition + 1);
                float nextLeft, nextRight;
                if (mSelectedIndicatorWidth > 0) {
                    float padding = (nextTitle.getWidth() - mSelectedIndicatorWidth) / 2;
                    nextLeft = nextTitle.getLeft() + padding;
                    nextRight = nextTitle.getRight() - padding;
                } else {
                    nextLeft = nextTitle.getLeft();
                    nextRight = nextTitle.getRight();
                }

                // Linear interpolation of each edge: at offset 0.25 with left 0 and nextLeft 120,
                // left becomes 30.
                left = (int) (mSelectionOffset * nextLeft + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextRight + (1.0f - mSelectionOffset) * right);
            }

            mSelectedIndicatorPaint.setColor(color);

            final RectF rectF;
            // A fixed-width indicator ignores mSelectedIndicatorPadding, since its centring
            // already fixes both edges; either way the bar sits just above the bottom border.
            if (mSelectedIndicatorWidth > 0) {

                rectF = new RectF(left, height - mSelectedIndicatorThickness - mBottomBorderThickness, right,
                        height - mBottomBorderThickness);
            } else {
                rectF = new RectF(left + mSelectedIndicatorPadding, height - mSelectedIndicatorThickness - mBottomBorderThickness, right - mSelectedIndicatorPadding,
                        height - mBottomBorderThickness);
            }

            // Both corner radii are 1.5 dp, converted to pixels for the current context.
            canvas.drawRoundRect(rectF, ViewUtils.dpToPx(getContext(), 1.5f),
                    ViewUtils.dpToPx(getContext(), 1.5f), mSelectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // A divider goes at the right edge of every child except the last, so 0 or 1 children draw
        // no dividers.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            // Divider colours are looked up by the index of the child on the left and cycle
            // through the colour array.
            mDividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, mDividerPaint);
        }
    }

    /**
     * Meant to be fed from page scroll callbacks; invalidate makes onDraw pick up the new position
     * and offset.
     */
    public void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    /**
     * Takes effect on the next redraw, since this does not call invalidate.
     */
    public void setBottomBorderColor(int color) {
        mBottomBorderPaint.setColor(color);
    }

    /**
     * Height in pixels; it also moves the indicator, which is drawn just above the border, and
     * applies only on the next redraw.
     */
    public void setBottomBorderHeight(int height) {
        mBottomBorderThickness = height;
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Clears any custom colorizer so that the default colorizer, which now holds these colours, is
     * the one used.
     */
    public void setDividerColors(int... colors) {
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * Like setDividerColors, this drops the custom colorizer so the given indicator colours take
     * effect.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mCustomTabColorizer = null;
        mDefaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setSelectedIndicatorHeight(float height) {
        mSelectedIndicatorThickness = height;
    }

    public void setSelectedIndicatorPadding(float padding) {
        mSelectedIndicatorPadding = padding;
    }

    public void setSelectedIndicatorWidth(float width) {
        mSelectedIndicatorWidth = width;
    }

    /**
     * Returns colours by cycling through its arrays with modulo. For example, with two indicator
     * colours, position 3 maps to index 1. Both arrays must be set and non-empty before drawing,
     * because an empty array makes the modulo divide by zero and throw ArithmeticException.
     */
    public static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] mIndicatorColors;

        private int[] mDividerColors;

        private SimpleTabColorizer() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return mDividerColors[position % mDividerColors.length];
        }

        /**
         * Stores the varargs array reference as given.
         */
        public void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }

        public void setDividerColors(int... colors) {
            mDividerColors = colors;
        }

    }

}
