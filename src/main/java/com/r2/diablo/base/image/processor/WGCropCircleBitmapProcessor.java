/*
 * Turns a pixel border width and a colour resource id into the ratio and colour that the wrapped
 * circle-crop processor takes, and builds a new one for each bitmap.
 */
package com.r2.diablo.base.image.processor;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.r2.diablo.arch.component.imageloader.phenix.AGCropCircleBitmapProcessor;
import com.r2.diablo.base.DiablobaseApp;
import com.taobao.phenix.bitmap.BitmapProcessor;

/**
 * Circle crop with a ring of a given width in pixels and a colour resource. The crop is
 * AGCropCircleBitmapProcessor's, whose ring is given as radius / width.
 */
public class WGCropCircleBitmapProcessor implements BitmapProcessor {
    private final int mBorderWidth;
    private final int mBorderColorId;

    public WGCropCircleBitmapProcessor() {
        this(0, 0);
    }

    public WGCropCircleBitmapProcessor(int borderWidth, int borderColorId) {
        mBorderWidth = borderWidth;
        mBorderColorId = borderColorId;
    }

    @Override
    public String getId() {
        // Differs for each width and colour pair, e.g. "WG4$C0" for width 4 with no colour.
        return "WG" + mBorderWidth + "$C" + mBorderColorId;
    }

    @Override
    public Bitmap process(@NonNull String imageUrl, @NonNull BitmapSupplier bitmapSupplier, @NonNull Bitmap srcBitmap) {
        float radius = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight()) / 2f;
        // A 200x100 bitmap gives radius 50, so a 5 px border gives ratio 10; a width of 0 or less
        // gives 0.
        float strokeRatio = mBorderWidth > 0 ? radius / mBorderWidth : 0;
        // Colour id 0 yields colour 0 without reading resources; any other id is resolved with the
        // default app's context.
        int strokeColor = mBorderColorId != 0
                ? ContextCompat.getColor(DiablobaseApp.getInstance().getApplicationContext(), mBorderColorId) : 0;
        return new AGCropCircleBitmapProcessor(strokeRatio, strokeColor).process(imageUrl, bitmapSupplier, srcBitmap);
    }
}
