/*
 * Static helpers for Android screen metrics and orientation, and for decoding, copying, scaling
 * and rounding bitmaps. The path, file and byte-array decoders all end in
 * decodeBitmap(InputStream, Options), which supplies default options when none are given and
 * returns null on out-of-memory. loadBitmap first reads only the image bounds to pick a sample
 * size, then decodes. Both cloneBitmap variants set up a Paint and pass it to createBitmap, which
 * redraws the source into a new bitmap of the same size. The drawable roundCornerBitmap overloads
 * convert through drawable2Bitmap before masking, and screen queries read DisplayMetrics from app
 * resources or from an Activity's default display.
 */
package com.brivovia.pre.utils.display;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.brivovia.pre.utils.base.AppContextHelper;
import com.brivovia.pre.utils.stream.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 显示工具类
 *
 */
public class DisplayUtil {
    private static Rect mTempRect = new Rect();

    /**
     * 调整字体大小
     *
     * @param content  文字内容
     * @param px       字号
     * @param maxWidth 字号调整后显示该文字，最大应占用的宽度
     */
    public static float adjustTextSizePx(String content, float px, float maxWidth) {
        // Measures the text at the given size and, only if it is wider than maxWidth, scales the
        // size by maxWidth / width. For example, px 40 measuring 200 wide with maxWidth 150 gives
        // 40 * 150 / 200 = 30. The measured width is truncated to an int first, and empty or null
        // content returns px unchanged.
        float caculatePx = px;
        if (TextUtils.isEmpty(content)) {
            return caculatePx;
        }
        Paint textPaint = new Paint();
        textPaint.setTextSize(caculatePx);
        int textWidth = (int) (textPaint.measureText(content));
        if (textWidth - maxWidth > 0.0000001f) {
            px = px * (maxWidth / textWidth);
        }
        return px;
    }

    /**
     * 获取位图副本
     *
     * @param bitmap 原始图
     */
    public static Bitmap cloneBitmap(Bitmap bitmap, int alpha) {
        if (null == bitmap) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Paint alpha runs from 0 to 255, so out-of-range input is clamped: 300 becomes 255 and -5
        // becomes 0.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        paint.setAlpha(alpha);
        return createBitmap(bitmap, paint);
    }

    /**
     * 计算取样大小
     */
    private static int computeSampleSizeBySideLength(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Each side's ratio is rounded to the nearest integer by adding 0.5, and the larger ratio
        // wins so that neither side stays far above its request. For example, 1000x800 against
        // 300x300 gives 3.33 -> 3 and 2.67 -> 3, so 3. A result under 1 is raised to 1, which
        // means no subsampling.
        int sampleSize = (int) (options.outWidth / (double) reqWidth + 0.5);
        int tempSampleSize = (int) (options.outHeight / (double) reqHeight + 0.5);
        if (tempSampleSize > sampleSize) {
            sampleSize = tempSampleSize;
        }
        if (sampleSize <= 1) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    public static Bitmap createBitmap(Bitmap bitmap, Paint paint) {
        if (null == bitmap) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A bitmap can report a null config, so ARGB_8888 is used then, since createBitmap needs a
        // concrete config.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, config);
        // setHasAlpha exists only from API 12; it marks the copy as carrying alpha so a
        // translucent paint result keeps its transparency.
        if (Build.VERSION.SDK_INT >= 12) {
            newBitmap.setHasAlpha(true);
        }
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }

    /**
     * Returns null when decoding throws or runs out of memory; after an OutOfMemoryError a garbage
     * collection is requested.
     */
    public static Bitmap decodeBitmap(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // Before API 11 pixels decode as RGB_565 with dithering, which uses two bytes per
            // pixel instead of four.
            if (Build.VERSION.SDK_INT < 11) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inDither = true;
            }

            bitmap = BitmapFactory.decodeResource(res, resId, opts);
        } catch (Exception e) {
        } catch (OutOfMemoryError oome) {
            System.gc();
        }
        return bitmap;
    }

    // drawable --> bitmap
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // 建立对应 bitmap
        Bitmap bitmap;
        // A BitmapDrawable hands back its own backing bitmap rather than a copy, so the caller
        // shares it with the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            // 取 drawable 的颜色格式
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            // 取 drawable 的长宽
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            // Each side is kept at least 1, because createBitmap rejects a zero or negative
            // width or height.
            bitmap = Bitmap.createBitmap(w, h, config);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the new bitmap so the drawable fills the whole canvas; a drawable with
            // no intrinsic size (reported as -1) is drawn into a 1x1 bitmap.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static Point getActivitySize(Activity activity) {
        Point point = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        return point;
    }

    /**
     * These four getters read the app resources' DisplayMetrics; for example, densityDpi 320 goes
     * with density 2.0.
     */
    public static float getDensity() {
        return AppContextHelper.resources().getDisplayMetrics().density;
    }

    public static int getDensityDpi() {
        return AppContextHelper.resources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenHeight() {
        return AppContextHelper.resources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return AppContextHelper.resources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否竖屏
     */
    public static boolean isPortrait() {
        // A square screen, where height equals width, counts as not portrait.
        return getScreenHeight() > getScreenWidth();
    }

    /**
     * Any Throwable while reaching the keyguard service is printed and the method reports false.
     */
    public static boolean isScreenLocked() {
        boolean inKeyguardRestrictedInputMode = false;
        try {
            KeyguardManager mKeyguardManager = (KeyguardManager) AppContextHelper.appContext().getSystemService(Context.KEYGUARD_SERVICE);
            inKeyguardRestrictedInputMode = mKeyguardManager.inKeyguardRestrictedInputMode();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return inKeyguardRestrictedInputMode;
    }

    /**
     * 系统当前是否竖屏
     */
    public static boolean isSystemPortrait() {
        // The system Resources carry the device-wide configuration; the app's resources are used
        // only if that lookup gives null.
        Resources rs = Resources.getSystem();
        if (null == rs) {
            rs = AppContextHelper.resources();
        }
        int orientation = rs.getConfiguration().orientation;

        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 在有图片大小限制的环境下使用，当加载失败时返回null。
     */
    public static Bitmap loadBitmap(String imagePath, int reqWidth, int reqHeight) {
        // A null path or a non-positive requested side returns null before any decoding is
        // attempted.
        if (null == imagePath) {
            return null;
        }
        if (reqWidth <= 0) {
            return null;
        }
        if (reqHeight <= 0) {
            return null;
        }
        Bitmap bm = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels; -1 in
            // either field means the file could not be read as an image.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                return null;
            }
            // The sample size has to be set and inJustDecodeBounds cleared before the second pass;
            // otherwise the second decode would again return no bitmap.
            opts.inSampleSize = DisplayUtil.computeSampleSizeBySideLength(opts, reqWidth, reqHeight);
            opts.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(imagePath, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Falls back to white when the string cannot be parsed.
     */
    public static int parseColor(String colorString) {
        return parseColor(colorString, Color.WHITE);
    }

    public static Bitmap roundCornerBitmap(Bitmap bitmap, int rx) {
        return roundCornerBitmap(bitmap, rx, -1, -1);
    }

    /**
     * @return 获取屏幕高度
     */
    public static int getScreenHeight(Activity context) {
        // A null Activity yields 0 instead of throwing; both Activity getters fill metrics from
        // that Activity's default display.
        if (null == context) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * @return 获取屏幕宽度
     */
    public static int getScreenWidth(Activity context) {
        if (null == context) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * 转换字符串为色值，失败时返回默认值
     */
    public static int parseColor(String colorStr, int colorDefValue) {
        // Color.parseColor accepts forms such as "#FF0000" or a color name; anything it rejects,
        // including null, is caught and the default is returned.
        try {
            return Color.parseColor(colorStr);
        } catch (Exception e) {
        }

        return colorDefValue;
    }

    public static Bitmap roundCornerBitmap(Drawable d, int rx) {
        return roundCornerBitmap(d, rx, -1, -1);
    }

    public static Bitmap roundCornerBitmap(Drawable d, int rx, int targetWidth, int targetHeight) {
        return roundCornerBitmap(drawable2Bitmap(d), rx, targetWidth, targetHeight);
    }

    /**
     * A non-positive target width or height falls back to the source's own size, so
     * roundCornerBitmap(bmp, rx) produces a same-sized copy.
     */
    public static Bitmap roundCornerBitmap(Bitmap bmp, int rx, int targetWidth, int targetHeight) {
        Bitmap output = null;
        if (null == bmp) {
            return output;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int bitmapWidth = targetWidth;
        int bitmapHeight = targetHeight;
        if (bitmapWidth <= 0) {
            bitmapWidth = bmpWidth;
        }
        if (bitmapHeight <= 0) {
            bitmapHeight = bmpHeight;
        }
        // 创建一个指定尺寸的位图
        output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent so that everything outside the rounded
        // rectangle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, bitmapWidth, bitmapHeight);
        // 限制圆角半径并绘制圆角矩形遮罩
        rx = Math.max(0, Math.min(Math.min(bmp.getWidth(), bmp.getHeight()), rx));
        canvas.drawRoundRect(rectF, rx, rx, paint);
        // With SRC_IN the bitmap is kept only where the white rounded rectangle was drawn, which
        // cuts the corners off.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        float xScale = bitmapWidth / (float) bmpWidth;
        float yScale = bitmapHeight / (float) bmpHeight;
        // Taking the larger scale makes the image cover the whole target and crop the overflow.
        // For a 200x100 source into 100x100: xScale 0.5, yScale 1, scale 1, dx = (100 - 200) / 2 =
        // -50, so the middle 100 columns are shown.
        float scale = Math.max(xScale, yScale);
        // Saving and restoring confines the translate and scale to this draw.
        int saveCount = canvas.save();
        int translateDx = (int) ((bitmapWidth - bmpWidth * scale) * 0.5f);
        int translateDy = (int) ((bitmapHeight - bmpHeight * scale) * 0.5f);
        canvas.translate(translateDx, translateDy);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bmp, 0, 0, paint);
        canvas.restoreToCount(saveCount);

        return output;
    }

    public static Bitmap cloneBitmap(Bitmap bitmap, ColorFilter colorFilter) {
        if (null == bitmap) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The color filter is applied while the pixels are copied, so only the new bitmap carries
        // the tint.
        paint.setColorFilter(colorFilter);
        return createBitmap(bitmap, paint);
    }

    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, null);
    }

    /**
     * The file stream is closed in finally whether decoding succeeds or not; a missing or
     * unreadable file gives null.
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            bitmap = decodeBitmap(stream, opts);
        } catch (Exception e) {
        } finally {
            StreamUtil.close(stream);
        }
        return bitmap;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        ByteArrayInputStream stream = null;
        try {
            // A null array fails when the stream is constructed, and that exception is caught, so
            // null is returned.
            stream = new ByteArrayInputStream(data);
            bitmap = decodeBitmap(stream);
        } catch (Exception e) {
        } finally {
            StreamUtil.close(stream);
        }
        return bitmap;
    }

    public static Bitmap decodeBitmap(InputStream stream) {
        return decodeBitmap(stream, null);
    }

    /**
     * Options passed in by the caller are used unchanged; the defaults below are built only when
     * opts is null. The stream is not closed here, so it stays owned by the caller.
     */
    public static Bitmap decodeBitmap(InputStream stream, BitmapFactory.Options opts) {
        if (null == stream) {
            return null;
        }
        if (null == opts) {
            opts = new BitmapFactory.Options();
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            if (Build.VERSION.SDK_INT < 11) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inDither = true;
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
        } catch (OutOfMemoryError oome) {
            System.gc();
        }
        return bitmap;
    }
    
}
