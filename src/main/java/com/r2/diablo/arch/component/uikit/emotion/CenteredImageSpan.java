/*
 * Draws an image span centered on the text's ascent-to-descent band instead of resting on the
 * baseline. getSize and draw both take the drawable from a weakly held cache, so the bounds set on
 * that drawable decide both the advance width and the vertical offset, while the line keeps the
 * font's own metrics.
 */
package com.r2.diablo.arch.component.uikit.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    /**
     * Reloads through getDrawable and caches the result again when nothing is cached yet or the
     * weak reference was cleared.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        // The text's center is (descent + 2y + ascent) / 2, and subtracting half the image height
        // centers the image on it: y=100, ascent=-40, descent=10 and height 50 give 85 - 25 = 60.
        int transY = ((paint.getFontMetricsInt().descent + y + y + paint.getFontMetricsInt().ascent) / 2 - b.getBounds().bottom / 2);
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fms) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Copying the paint's metrics keeps the line height set by the font rather than by the
        // image, and the returned width is the right edge of the bounds.
        if (fms != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fms.ascent = fmPaint.ascent;
            fms.descent = fmPaint.descent;

            fms.top = fmPaint.top;
            fms.bottom = fmPaint.bottom;
        }

        return rect.right;
    }
}
