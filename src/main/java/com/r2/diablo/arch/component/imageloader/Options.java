/*
 * Carries the settings for one load and turns them into Phenix calls. toPhoenix yields
 * PhenixOptions that hold only the shape processor, or null. applyToCreator adds the shape
 * processor after any processors the caller supplies, then sets the size limit and the cache flags
 * on a PhenixCreator. A shape is added only when withShape is true, and a circle crop takes
 * precedence over corner radii.
 */
package com.r2.diablo.arch.component.imageloader;

import android.graphics.drawable.Drawable;

import com.r2.diablo.arch.component.imageloader.phenix.AGCropCircleBitmapProcessor;
import com.taobao.phenix.bitmap.BitmapProcessor;
import com.taobao.phenix.compat.effects.RoundedCornersBitmapProcessor;
import com.taobao.phenix.intf.PhenixCreator;
import com.taobao.uikit.extend.feature.features.PhenixOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * How one image is loaded and shown. The shape (circle or corner radii) is drawn by an AGImageView
 * itself; for other targets it becomes a bitmap processor.
 */
public class Options {
    public boolean highQuality;
    public boolean fadeIn;
    public int errorRes;
    public int placeholderRes;
    public Drawable placeholderDrawable;
    public LoadImageCallback loadImageCallback;
    public OnImageLoadListener loadDrawableCallback;
    public boolean circle;
    public float borderWidth;
    public int borderColor;
    public int gravity;
    public float leftTopRadius;
    public float rightTopRadius;
    public float leftBottomRadius;
    public float rightBottomRadius;
    /**
     * Boxed so that null means the creator's own setting is left alone; only a non-null value is
     * passed on.
     */
    public Boolean skipCache;
    public Boolean onlyCache;
    /** Decoded images are kept no larger than this (0: no limit). */
    public int limitWidth;
    public int limitHeight;

    /**
     * The setters return this, so calls can be chained.
     */
    public Options setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public Options limitSize(int width, int height) {
        limitWidth = width;
        limitHeight = height;
        return this;
    }

    public Options setLoadImageCallback(LoadImageCallback callback) {
        loadImageCallback = callback;
        return this;
    }

    /**
     * The options for a TUrlImageView, or null when there is nothing to pass.
     */
    public PhenixOptions toPhoenix(boolean withShape) {
        List<BitmapProcessor> processors = new ArrayList<>();
        if (withShape) {
            addShape(processors);
        }
        // With no shape there is nothing to pass, so callers get null rather than empty options.
        if (processors.isEmpty()) {
            return null;
        }
        return new PhenixOptions().bitmapProcessors(processors.toArray(new BitmapProcessor[0]));
    }

    public void applyToCreator(PhenixCreator creator, boolean withShape) {
        applyToCreator(new ArrayList<BitmapProcessor>(), creator, withShape);
    }

    /**
     * The shape processor is appended to the caller's list, which is changed in place, after
     * whatever processors it already holds.
     */
    public void applyToCreator(List<BitmapProcessor> processors, PhenixCreator creator, boolean withShape) {
        if (withShape) {
            addShape(processors);
        }
        if (!processors.isEmpty()) {
            creator.bitmapProcessors(processors.toArray(new BitmapProcessor[0]));
        }
        // Both limits must be positive: a limit of 200 by 0 passes no size limit at all.
        if (limitWidth > 0 && limitHeight > 0) {
            creator.limitSize(limitWidth, limitHeight);
        }
        if (skipCache != null) {
            creator.skipCache(skipCache);
        }
        if (onlyCache != null) {
            creator.onlyCache(onlyCache);
        }
    }

    private void addShape(List<BitmapProcessor> processors) {
        // The circle crop takes precedence: with circle true and a radius of 8 on every corner,
        // only the circle processor is added.
        if (circle) {
            processors.add(new AGCropCircleBitmapProcessor());
        } else if (leftTopRadius > 0 || rightTopRadius > 0 || leftBottomRadius > 0 || rightBottomRadius > 0) {
            // Any one positive radius turns on rounding, and the other radii may be 0. The radii
            // are passed in the order leftTop, rightTop, rightBottom, leftBottom, which is not the
            // field order.
            processors.add(new RoundedCornersBitmapProcessor(leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius));
        }
    }
}
