/*
 * Extends the shape feature so the clipped image scales to cover the host view and aligns by
 * gravity along the axis that gets cropped. After the superclass wraps the drawable in a shape,
 * the BitmapShader's local matrix is replaced with one computed from host size, bitmap size and
 * gravity. Animated drawables are returned untouched. CENTER gravity, a drawable with no
 * extractable bitmap, or a missing host leaves the superclass result as is.
 */
package com.r2.diablo.arch.component.imageloader.phenix;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;

import com.taobao.phenix.animate.AnimatedImageDrawable;
import com.taobao.uikit.feature.features.ImageShapeFeature;
import com.taobao.uikit.feature.view.IGetBitmap;

public class GravityImageShapeFeature extends ImageShapeFeature {
    private int mGravity;
    /**
     * A single matrix is reset and returned by every resolve call, so the shader shares this
     * instance.
     */
    private final Matrix mOverrideMatrix = new Matrix();

    public int getGravity() {
        return mGravity;
    }

    private Bitmap fetchBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof IGetBitmap) {
            bitmap = ((IGetBitmap) drawable).getBitmap();
        }
        return bitmap;
    }

    private Matrix resolveOverrideMatrix(Bitmap bitmap) {
        float scale;
        float deltaX = 0f;
        float deltaY = 0f;
        int gravity = this.mGravity;
        int hGra = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vGra = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        int vw = getHost().getWidth();
        int vh = getHost().getHeight();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // This compares aspect ratios by cross-multiplying. For a 100x100 view and a 200x100
        // bitmap, 20000 > 10000, so the scale is 1 from the height. deltaX is 0 for LEFT, -100 for
        // RIGHT and -50 otherwise.
        final boolean fitXY = bw * vh > bh * vw;
        if (fitXY) {
            scale = vh / (float) bh;
        } else {
            scale = vw / (float) bw;
        }

        if (fitXY) {
            switch (hGra) {
                case Gravity.START:
                case Gravity.LEFT:
                    deltaX = 0;
                    break;
                case Gravity.END:
                case Gravity.RIGHT:
                    deltaX = vw - bw * scale;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                default:
                    deltaX = (vw - bw * scale) * 0.5f;
                    break;
            }
            // Only the cropped axis follows gravity; the other axis already fits exactly after
            // scaling.
            deltaY = 0;
        } else {
            switch (vGra) {
                case Gravity.TOP:
                    deltaY = 0;
                    break;
                case Gravity.BOTTOM:
                    deltaY = vh - bh * scale;
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    deltaY = (vh - bh * scale) * 0.5f;
                    break;
            }
            deltaX = 0;
        }

        mOverrideMatrix.reset();
        mOverrideMatrix.setScale(scale, scale);
        mOverrideMatrix.postTranslate(deltaX + 0.5f, deltaY + 0.5f);
        return mOverrideMatrix;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    public Drawable wrapImageDrawable(Drawable drawable) {
        if (drawable instanceof AnimatedImageDrawable) {
            return drawable;
        }

        Drawable wrappedDrawable = super.wrapImageDrawable(drawable);

        // This is an exact comparison, so combined values such as CENTER_HORIZONTAL|TOP still get
        // the override matrix.
        if (mGravity == Gravity.CENTER) {
            return wrappedDrawable;
        }

        // The bitmap is read from the unwrapped drawable, as a BitmapDrawable or an IGetBitmap.
        Bitmap bitmap = fetchBitmap(drawable);
        if (bitmap == null) {
            return wrappedDrawable;
        }

        if (getHost() == null) {
            return wrappedDrawable;
        }

        // Only a ShapeDrawable whose paint holds a BitmapShader gets the override; any other
        // wrapper keeps the superclass positioning.
        if (wrappedDrawable instanceof ShapeDrawable) {
            Paint paint = ((ShapeDrawable) wrappedDrawable).getPaint();
            if (paint != null && paint.getShader() instanceof BitmapShader) {
                ((BitmapShader) paint.getShader()).setLocalMatrix(resolveOverrideMatrix(bitmap));
            }
        }

        return wrappedDrawable;
    }
}
