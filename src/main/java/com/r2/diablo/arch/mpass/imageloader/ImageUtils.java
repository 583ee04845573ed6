/*
 * Null-guarded shortcut to the loader from ImageLoaderFactory, loading a url into an ImageView.
 */
package com.r2.diablo.arch.mpass.imageloader;

import android.widget.ImageView;

import com.r2.diablo.arch.component.imageloader.ImageLoaderFactory;

public class ImageUtils {

    /**
     * Shows the image at url in the view; a null view loads nothing.
     */
    public static void loadInto(ImageView view, String url) {
        if (view != null) {
            // Null is passed as the loader's third argument.
            ImageLoaderFactory.getImageLoader().loadImage(url, view, null);
        }
    }
}
