/*
 * The before and after pairs surround the setting of a drawable and the setting of a URL, so one
 * delegate can adjust the view first and react afterwards. Implementations override only the hooks
 * they need. EMPTY overrides none, so it fits wherever a delegate is required but no behaviour is
 * wanted.
 */
package com.r2.diablo.arch.component.imageloader;

import android.graphics.drawable.Drawable;

import com.r2.diablo.arch.component.imageloader.phenix.AGImageView;

/**
 * Hooks into an AGImageView's layout, measure and image changes. Every hook does nothing unless
 * overridden.
 */
public interface ImageViewDelegate {
    ImageViewDelegate EMPTY = new ImageViewDelegate() {
    };

    default void onLayout(AGImageView view, boolean changed, int left, int top, int right, int bottom) {
    }

    default void onMeasure(AGImageView view, int widthMeasureSpec, int heightMeasureSpec) {
    }

    default void beforeSetImageDrawable(AGImageView view, Drawable drawable) {
    }

    default void afterSetImageDrawable(AGImageView view, Drawable drawable) {
    }

    default void beforeSetImageUrl(AGImageView view, String url) {
    }

    default void afterSetImageUrl(AGImageView view, String url) {
    }
}
