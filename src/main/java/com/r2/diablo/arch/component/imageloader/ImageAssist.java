/*
 * Tells whether a drawable animates, and wraps asset names, file paths and resource ids as strings
 * for loading.
 */
package com.r2.diablo.arch.component.imageloader;

import android.graphics.drawable.Drawable;

public interface ImageAssist {
    boolean animatable(Drawable drawable);

    String wrapAsset(String fileName);

    String wrapFile(String filePath);

    String wrapRes(int res);
}
