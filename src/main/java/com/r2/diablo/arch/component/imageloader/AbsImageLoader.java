/*
 * Declares the app's image loader. It can be initialised in three ways: plain, with stat settings
 * and an HTTP loader, or with a whole InitConfig. It loads a URL into an ImageView, or loads a URL
 * without a view using Options. It also gives access to the URL inspector and the intercept
 * callback. ImageLoaderFactory holds the single instance.
 */
package com.r2.diablo.arch.component.imageloader;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.r2.diablo.arch.component.imageloader.phenix.AGHttpLoader;

public interface AbsImageLoader {

    /**
     * The corners a rounded image gets.
     */
    enum CornerType {
        ALL, TOP, LEFT, RIGHT
    }

    void init(Application context);

    void init(Application context, StatSetting statSetting, AGHttpLoader httpLoader);

    void init(InitConfig config);

    void loadImage(String url, ImageView imageView, Options options);

    void loadImage(String url, Options options);

    void loadDrawableImage(String url, Options options);

    void setUrlInspector(AGUrlInspector urlInspector);

    AGUrlInspector getUrlInspector();

    InterceptCallback getInterceptCallback();

    Drawable getFirstFrameIfGif(Drawable drawable);
}
