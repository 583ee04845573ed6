/*
 * Estimates a bitmap's average grey level by sampling pixels. Saves a bitmap to a path in a chosen
 * format and quality, creating parent directories as needed.
 */
package com.r2.diablo.arch.library.base.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.r2.diablo.arch.library.base.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 计算bitmap的平均灰度值，按宽度选择采样步长
     * @param bitmap Bitmap
     * @return  返回灰度值
     */
    public static int calcGrey(Bitmap bitmap) {
        if (null == bitmap || bitmap.isRecycled()) {
            return 0;
        }
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        // Wider bitmaps sample every skip-th column and row. A 1080-wide image uses skip 5, so
        // about one pixel in 25 is read. Height does not change the step.
        int skip = 1;
        if(bitmapWidth > 1000) {
            skip = 5;
        } else if(bitmapWidth > 750) {
            skip = 4;
        } else if(bitmapWidth > 500) {
            skip = 3;
        } else if(bitmapWidth > 250) {
            skip = 2;
        }
        long grey = 0;
        long count = 0;
        for (int x = 0; x < bitmapWidth; x+=skip) {
            for (int y = 0; y < bitmapHeight; y+=skip) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted luma on a 0 to 255 scale; pure red 255 gives (int)(255 × 0.3) = 76.
                int g = (int)(Color.red(pixel) * 0.3f + Color.green(pixel) * 0.59f + Color.blue(pixel) * 0.11f);
                grey = grey + g;
                count++;
            }
        }
        // A zero-width or zero-height bitmap samples nothing, and returning 0 here avoids dividing
        // by zero.
        if (count == 0) {
            return 0;
        }
        return (int)(grey/count);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        if (path == null) {
            return false;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            // Returns false when a missing parent directory cannot be created.
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream, and compress's own success flag becomes the
            // result.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            L.e(e);
            return false;
        }
    }
}
