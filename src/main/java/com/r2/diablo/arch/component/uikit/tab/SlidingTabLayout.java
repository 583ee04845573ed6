/*
 * A horizontally scrolling tab bar. Its constructors only pass through to HorizontalScrollView,
 * and TabColorizer lets callers choose colours per tab position.
 */
package com.r2.diablo.arch.component.uikit.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scrolling tab bar whose content is a {@link SlidingTabStrip}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the indicator and divider colour of each tab position.
     */
    public interface TabColorizer {
        /**
         * Takes a tab's position and returns a colour int.
         */
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
