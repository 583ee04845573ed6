/*
 * Turns a view and everything drawn inside it gray.
 */
package com.r2.diablo.arch.componnent.gray;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

public class GrayUtils {


    public static void setViewGray(View rootView) {
        if (rootView == null) {
            return;
        }
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns each color into a gray; drawing the view through a hardware layer
        // with this paint applies the filter to its whole subtree.
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        //以硬件层绘制并应用去饱和的滤镜
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

}
