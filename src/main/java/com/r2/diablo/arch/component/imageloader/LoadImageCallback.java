package com.r2.diablo.arch.component.imageloader;

import android.graphics.Bitmap;

/**
 * Reports one load by its URL: it starts, then ends with a bitmap, a failure or a cancellation.
 */
public interface LoadImageCallback {
    void onLoadingStarted(String url);

    void onLoadingComplete(String url, Bitmap bitmap);

    void onLoadingFailed(String url, Throwable throwable);

    void onLoadingCancelled(String url);
}
