/*
 * ViewPager whose touch paging can be switched off through setEnableScroll. When disabled, or when
 * the base ViewPager throws during touch handling, both touch methods report the event as not
 * handled. The exception is logged instead of crashing.
 */
package com.r2.diablo.arch.component.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.r2.diablo.arch.library.base.log.L;

public class BaseViewPager extends ViewPager {
    private boolean isEnableScroll = true;

    public BaseViewPager(@NonNull Context context) {
        super(context);
    }

    public BaseViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event to the pages' children, so they still receive taps
        // while swiping is off.
        if (isEnableScroll) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                L.e(e);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnableScroll) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                L.e(e);
            }
        }
        return false;
    }

    /**
     * Takes effect from the next touch event. It does not stop a scroll already in progress.
     */
    public void setEnableScroll(boolean enableScroll) {
        this.isEnableScroll = enableScroll;
    }
}
