// Stand-in for the Phenix image library (not served by any registry): rounds the corners of the bitmap.
package com.taobao.phenix.compat.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.taobao.phenix.bitmap.BitmapProcessor;

public class RoundedCornersBitmapProcessor implements BitmapProcessor {

    public enum CornerType {
        ALL, TOP, LEFT, RIGHT
    }

    /** Top-left, top-right, bottom-right, bottom-left. */
    private final float[] radii;
    private final int margin;

    public RoundedCornersBitmapProcessor(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersBitmapProcessor(int radius, int margin, CornerType cornerType) {
        boolean top = cornerType == CornerType.ALL || cornerType == CornerType.TOP;
        boolean left = cornerType == CornerType.ALL || cornerType == CornerType.LEFT;
        boolean right = cornerType == CornerType.ALL || cornerType == CornerType.RIGHT;
        boolean bottom = cornerType == CornerType.ALL;
        radii = new float[]{top || left ? radius : 0, top || right ? radius : 0,
                bottom || right ? radius : 0, bottom || left ? radius : 0};
        this.margin = margin;
    }

    /** One radius a corner, clockwise from the top left. */
    public RoundedCornersBitmapProcessor(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
        margin = 0;
    }

    @Override
    public String getId() {
        return "R" + radii[0] + "," + radii[1] + "," + radii[2] + "," + radii[3] + "$M" + margin;
    }

    @Override
    public Bitmap process(String url, BitmapSupplier supplier, Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = supplier.get(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), new float[]{radii[0], radii[0],
                radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }
}
