/*
 * Receives the loaded drawable for a URL, or the error when the load fails.
 */
package com.r2.diablo.arch.component.imageloader;

import android.graphics.drawable.BitmapDrawable;

public interface OnImageLoadListener {
    void onImageLoadFinish(String url, BitmapDrawable drawable);

    void onImageLoadError(String url, Throwable throwable);
}
