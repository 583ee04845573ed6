// Stand-in for the Taobao UI kit feature views (not served by any registry): shows the image view's bitmap as a circle (shape 0) or a rounded rectangle (shape 1), centre-cropped
// to the view, with an optional stroke along the edge.
package com.taobao.uikit.feature.features;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.widget.ImageView;

import com.taobao.uikit.feature.view.IGetBitmap;

public class ImageShapeFeature extends AbsFeature<ImageView> {
    private int shape;
    private boolean strokeEnable;
    private float strokeWidth;
    private int strokeColor;
    /** Top-left, top-right, bottom-right, bottom-left. */
    private final float[] radii = new float[4];

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setStrokeEnable(boolean enable) {
        strokeEnable = enable;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
    }

    /**
     * A ShapeDrawable that paints the bitmap through a BitmapShader and fills the view; a drawable
     * without a bitmap comes back unchanged.
     */
    public Drawable wrapImageDrawable(Drawable drawable) {
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : drawable instanceof IGetBitmap ? ((IGetBitmap) drawable).getBitmap() : null;
        if (bitmap == null) {
            return drawable;
        }
        final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokeWidth);
        stroke.setColor(strokeColor);
        final boolean drawStroke = strokeEnable && strokeWidth > 0;
        final int shapeType = shape;
        final float[] corners = {radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]};
        ShapeDrawable shaped = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float inset = drawStroke ? strokeWidth / 2 : 0;
                Path path = new Path();
                if (shapeType == 0) {
                    path.addCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2 - inset, Path.Direction.CW);
                } else {
                    path.addRoundRect(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), corners, Path.Direction.CW);
                }
                canvas.drawPath(path, paint);
                if (drawStroke) {
                    canvas.drawPath(path, stroke);
                }
            }
        });
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        ImageView host = getHost();
        if (host != null && host.getWidth() > 0 && host.getHeight() > 0) {
            float scale = Math.max(host.getWidth() / (float) bitmap.getWidth(), host.getHeight() / (float) bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((host.getWidth() - bitmap.getWidth() * scale) / 2, (host.getHeight() - bitmap.getHeight() * scale) / 2);
            shader.setLocalMatrix(matrix);
        }
        // No size of its own (as a colour has none): the view stretches it over itself.
        shaped.setIntrinsicWidth(-1);
        shaped.setIntrinsicHeight(-1);
        shaped.getPaint().setAntiAlias(true);
        shaped.getPaint().setShader(shader);
        return shaped;
    }
}
