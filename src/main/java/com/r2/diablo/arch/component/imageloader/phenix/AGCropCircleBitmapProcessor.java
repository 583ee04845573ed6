/*
 * Crops a bitmap to a circle taken from the centre of its shorter side, optionally surrounded by a
 * solid-colour ring. The source is drawn through a clamped BitmapShader into a square bitmap
 * obtained from the supplier. The ring is stroked on top afterwards. The ring width is the circle
 * radius divided by the stroke ratio.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.taobao.pexode.PexodeOptions;
import com.taobao.phenix.bitmap.BitmapProcessor;

public class AGCropCircleBitmapProcessor implements BitmapProcessor {
    private final float mStrokeRatio;
    private final int mStrokeColor;

    public AGCropCircleBitmapProcessor() {
        this(0, 0);
    }

    public AGCropCircleBitmapProcessor(float strokeRatio, int strokeColor) {
        mStrokeRatio = strokeRatio;
        mStrokeColor = strokeColor;
    }

    @Override
    public String getId() {
        // Both settings are encoded, so processors with a different ratio or colour report
        // different ids.
        return "W" + mStrokeRatio + "$C" + mStrokeColor;
    }

    @Override
    public Bitmap process(@NonNull String imageUrl, @NonNull BitmapSupplier bitmapSupplier, @NonNull Bitmap srcBitmap) {
        int minLength = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
        // The offsets are zero or negative and shift the longer axis so its centre square lands at
        // the origin; for a 200x100 source, minLength is 100, offsetX is -50 and offsetY is 0.
        int bitmapOffsetX = (minLength - srcBitmap.getWidth()) / 2;
        int bitmapOffsetY = (minLength - srcBitmap.getHeight()) / 2;

        float radius = minLength / 2f;
        float borderWidth = 0;
        float desLength = radius;
        if (mStrokeRatio > 0) {
            // With radius 50 and ratio 10, the border is 5, desLength is 55 and desSize is 110; a
            // ratio of zero or below leaves no border and an output exactly minLength wide.
            borderWidth = radius / mStrokeRatio;
            desLength = radius + borderWidth;
        }
        int desSize = Math.round(desLength * 2);
        // The source config is kept when known; PexodeOptions.CONFIG is used when getConfig
        // returns null.
        Bitmap desBitmap = bitmapSupplier.get(desSize, desSize, (srcBitmap.getConfig() != null) ? srcBitmap.getConfig() : PexodeOptions.CONFIG);
        Canvas canvas = new Canvas(desBitmap);
        Paint bitPaint = new Paint();
        BitmapShader shader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        if (bitmapOffsetX != 0 || bitmapOffsetY != 0) {
            matrix.setTranslate(bitmapOffsetX, bitmapOffsetY);
        }
        // Applied after the centering translation, this moves the image inward by the border width
        // so it sits inside the ring.
        matrix.postTranslate((borderWidth), (borderWidth));
        shader.setLocalMatrix(matrix);
        bitPaint.setShader(shader);
        bitPaint.setAntiAlias(true);
        canvas.drawCircle(desLength, desLength, radius, bitPaint);
        if (mStrokeRatio > 0) {
            Path path = new Path();
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(mStrokeColor);
            borderPaint.setStrokeWidth(borderWidth);
            float half = borderWidth / 2;
            // A stroke is centred on its path, so a radius of desLength minus half the width puts
            // the ring's outer edge exactly on the bitmap edge and its inner edge on the image
            // circle.
            path.addCircle(desLength, desLength, desLength - half, Path.Direction.CCW);
            canvas.drawPath(path, borderPaint);
        }
        return desBitmap;
    }
}
