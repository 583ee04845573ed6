/*
 * Creates one PhenixImageLoader when the class loads and returns that same instance on every call.
 */
package com.r2.diablo.arch.component.imageloader;

import com.r2.diablo.arch.component.imageloader.phenix.PhenixImageLoader;

/**
 * Holds the app's one image loader.
 */
public class ImageLoaderFactory {
    private static final AbsImageLoader sImageLoader = new PhenixImageLoader();

    public static AbsImageLoader getImageLoader() {
        return sImageLoader;
    }
}
