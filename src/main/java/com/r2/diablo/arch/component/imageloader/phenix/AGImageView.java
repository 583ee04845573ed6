/*
 * An image view built on TUrlImageView that runs every URL load through a pluggable delegate and
 * chooses shape clipping per URL. Animated images have the GravityImageShapeFeature detached and
 * auto-sizing skipped; static images get the configured feature back. Callers configure a circle
 * or rounded-rectangle shape, with stroke and gravity, on one reused feature instance. The global
 * image loader supplies the animation check and an optional final-URL inspector. Delegate hooks
 * wrap layout, measure, drawable and URL setting.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.r2.diablo.arch.component.imageloader.AGUrlInspector;
import com.r2.diablo.arch.component.imageloader.ImageLoaderFactory;
import com.r2.diablo.arch.component.imageloader.ImageViewDelegate;
import com.r2.diablo.arch.component.imageloader.InterceptCallback;
import com.taobao.phenix.compat.effects.RoundedCornersBitmapProcessor;
import com.taobao.uikit.extend.feature.features.PhenixOptions;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.taobao.uikit.feature.features.AbsFeature;

public class AGImageView extends TUrlImageView {
    @DrawableRes
    private int defaultImageResourceId;
    /**
     * Keeps the shape settings while the feature is detached for an animated URL, so the same
     * instance can be reattached for the next static one.
     */
    private GravityImageShapeFeature configShapeFeature = null;
    private PhenixOptions options;
    /**
     * This field is never null through the setter, which substitutes EMPTY, so hooks can be called
     * without checks.
     */
    private ImageViewDelegate delegate = ImageViewDelegate.EMPTY;

    public AGImageView(Context context) {
        super(context);
        initView(context);
    }

    public AGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // This picks up any GravityImageShapeFeature the superclass constructor already attached;
        // it is called from every constructor.
        configShapeFeature = (GravityImageShapeFeature) findFeature(GravityImageShapeFeature.class);
        setFadeIn(true);
        AGUrlInspector inspector = ImageLoaderFactory.getImageLoader().getUrlInspector();
        if (inspector != null) {
            setFinalUrlInspector(new PhenixUrlInspector(inspector));
        }
    }

    /**
     * The loader's intercept callback decides when present; otherwise the check is made on the
     * lowercased URL.
     */
    private boolean isAnimated(String url) {
        InterceptCallback callback = ImageLoaderFactory.getImageLoader().getInterceptCallback();
        if (callback != null) {
            return callback.isAnimated(url);
        }
        boolean animated = false;
        if (!TextUtils.isEmpty(url)) {
            String compatibleUrl = url.toLowerCase();
            // A GIF URL with this processing suffix counts as static.
            // "a.gif?x-oss-process=image/format,jpg" returns false, while "A.GIF?w=1" matches
            // ".gif?" and returns true.
            if (compatibleUrl.endsWith(".gif?x-oss-process=image/format,jpg")) {
                return false;
            }
            animated = compatibleUrl.endsWith(".gif") || compatibleUrl.contains(".gif?");
        }
        return animated;
    }

    /**
     * This must run before the superclass load, so the attached features match the kind of image
     * about to arrive.
     */
    private void prepareImageViewForUrl(String url) {
        boolean animated = isAnimated(url);
        if (animated) {
            if (hasFeature(GravityImageShapeFeature.class)) {
                removeFeature(GravityImageShapeFeature.class);
            }
        } else if (!hasFeature(GravityImageShapeFeature.class) && configShapeFeature != null) {
            addFeature(configShapeFeature);
        }

        // Auto-sizing is skipped for animated images and restored for static ones on each call.
        setSkipAutoSize(animated);
    }

    public int getDefaultImageResource() {
        return defaultImageResourceId;
    }

    public ImageViewDelegate getImageViewDelegate() {
        return delegate;
    }

    public boolean hasFeature(Class<? extends AbsFeature<? super ImageView>> cls) {
        return findFeature(cls) != null;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        delegate.onLayout(this, changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        delegate.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This creates the feature on first use and otherwise mutates the existing one; a stroke is
     * enabled only for a positive width.
     */
    public void setCircleOverView(float strokeWidth, int strokeColor, int gravity) {
        if (configShapeFeature == null) {
            configShapeFeature = new GravityImageShapeFeature();
        }
        // shape 0: circle
        configShapeFeature.setShape(0);
        configShapeFeature.setStrokeEnable(strokeWidth > 0);
        configShapeFeature.setStrokeWidth(strokeWidth);
        configShapeFeature.setStrokeColor(strokeColor);
        configShapeFeature.setHost(this);
        configShapeFeature.setGravity(gravity);

        // If a different GravityImageShapeFeature instance is attached, it is swapped for the
        // configured one; if it is the same instance, the changes above already apply.
        AbsFeature<? super ImageView> oldFeature = findFeature(GravityImageShapeFeature.class);
        if (oldFeature == null) {
            addFeature(configShapeFeature);
        } else if (oldFeature != configShapeFeature) {
            removeFeature(GravityImageShapeFeature.class);
            addFeature(configShapeFeature);
        }
    }

    /**
     * One resource serves as both the placeholder and the error image.
     */
    public void setDefaultImageResource(@DrawableRes int resId) {
        defaultImageResourceId = resId;
        setPlaceHoldImageResId(resId);
        setErrorImageResId(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A local copy is taken so the same delegate receives both the before and after calls.
        ImageViewDelegate imageViewDelegate = delegate;
        if (imageViewDelegate != null) {
            imageViewDelegate.beforeSetImageDrawable(this, drawable);
        }
        super.setImageDrawable(drawable);
        if (imageViewDelegate != null) {
            imageViewDelegate.afterSetImageDrawable(this, drawable);
        }
    }

    @Override
    public void setImageUrl(String url) {
        delegate.beforeSetImageUrl(this, url);
        prepareImageViewForUrl(url);
        // Options set by setRoundedCorners are applied only through this overload.
        if (options != null) {
            super.setImageUrl(url, options);
        } else {
            super.setImageUrl(url);
        }
        delegate.afterSetImageUrl(this, url);
    }

    @Override
    public void setImageUrl(String url, PhenixOptions options) {
        delegate.beforeSetImageUrl(this, url);
        prepareImageViewForUrl(url);
        super.setImageUrl(url, options);
        delegate.afterSetImageUrl(this, url);
    }

    public void setImageViewDelegate(ImageViewDelegate delegate) {
        this.delegate = delegate == null ? ImageViewDelegate.EMPTY : delegate;
    }

    @Deprecated
    public void setRoundedCorners(int radius) {
        // Options are created lazily; they affect only later setImageUrl(String) calls, not an
        // image already shown.
        if (options == null) {
            options = new PhenixOptions();
        }
        options.bitmapProcessors(new RoundedCornersBitmapProcessor(radius, 0));
    }

    /**
     * This is the uniform-radius form: the same radius is given to all four corners, then the
     * feature is attached as in setCircleOverView.
     */
    public void setRoundedCornersOverView(float radius, float strokeWidth, int strokeColor, int gravity) {
        if (configShapeFeature == null) {
            configShapeFeature = new GravityImageShapeFeature();
        }
        // shape 1: rounded rectangle
        configShapeFeature.setShape(1);
        configShapeFeature.setStrokeEnable(strokeWidth > 0);
        configShapeFeature.setStrokeWidth(strokeWidth);
        configShapeFeature.setStrokeColor(strokeColor);
        configShapeFeature.setCornerRadius(radius, radius, radius, radius);
        configShapeFeature.setHost(this);
        configShapeFeature.setGravity(gravity);

        AbsFeature<? super ImageView> oldFeature = findFeature(GravityImageShapeFeature.class);
        if (oldFeature == null) {
            addFeature(configShapeFeature);
        } else if (oldFeature != configShapeFeature) {
            removeFeature(GravityImageShapeFeature.class);
            addFeature(configShapeFeature);
        }
    }

    /**
     * Corner radii are passed clockwise from top-left, in the order setCornerRadius receives them.
     */
    public void setRoundedCornersOverView(float topLeft, float topRight, float bottomRight, float bottomLeft, float strokeWidth, int strokeColor, int gravity) {
        if (configShapeFeature == null) {
            configShapeFeature = new GravityImageShapeFeature();
        }
        // shape 1: rounded rectangle
        configShapeFeature.setShape(1);
        configShapeFeature.setStrokeEnable(strokeWidth > 0);
        configShapeFeature.setStrokeWidth(strokeWidth);
        configShapeFeature.setStrokeColor(strokeColor);
        configShapeFeature.setCornerRadius(topLeft, topRight, bottomRight, bottomLeft);
        configShapeFeature.setHost(this);
        configShapeFeature.setGravity(gravity);

        AbsFeature<? super ImageView> oldFeature = findFeature(GravityImageShapeFeature.class);
        if (oldFeature == null) {
            addFeature(configShapeFeature);
        } else if (oldFeature != configShapeFeature) {
            removeFeature(GravityImageShapeFeature.class);
            addFeature(configShapeFeature);
        }
    }

    /**
     * Adapts AGUrlInspector to Phenix's FinalUrlInspector; with a null inspector the URL passes
     * through unchanged.
     */
    public static class PhenixUrlInspector implements FinalUrlInspector {
        private AGUrlInspector urlInspector;

        public PhenixUrlInspector(AGUrlInspector urlInspector) {
            this.urlInspector = urlInspector;
        }

        @Override
        public String inspectFinalUrl(String url, int width, int height) {
            return urlInspector != null ? urlInspector.inspectFinalUrl(url, width, height) : url;
        }
    }
}
