/*
 * Decodes, measures, resizes, crops, blurs, rounds, tints and saves Android bitmaps. The file,
 * byte-array and stream loaders first decode only the image bounds, pick an inSampleSize with
 * computeSampleSizeBySideLength or computeSampleSizeByMaxPixels (which uses
 * computeInitialSampleSize), and then decode for real. The object's init block sets the shared
 * DEFAULT_MAX_SIDE_LENGTH and DEFAULT_MAX_PIXELS from the screen size, and the loaders and
 * shrinkers use them as default limits. Most methods return null, false or an empty string on null
 * or recycled input, decode failure or OutOfMemoryError, and log details only in debug builds. The
 * shrink helpers chain loadBitmap, then saveBitmap as JPEG, optionally into a timestamp-named
 * temporary file.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.log.L
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Stateless helper object, except for the two default-limit vars that its initializer sets on
 * first access.
 */
object BitmapUtil {
    /**
     * Per-channel threshold for isColorful: a pixel is counted as non-black when any of its red,
     * green or blue values exceeds 50.
     */
    private const val MIN_COLOR = 50
    /**
     * Initial capacity, 8192 bytes, of the in-memory buffer in compressBitmap. The buffer still
     * grows to fit larger output.
     */
    private const val DEFAULT_BUFFER_SIZE = 1024 * 8

    /**
     * isColorful returns true once more than this many non-black pixels are found, so the 101st
     * such pixel decides it.
     */
    const val MIN_UNBLACK_COUNT = 100
    /**
     * Sentinel meaning "no limit" for minSideLength and maxNumOfPixels in the sample-size
     * calculation. loadBitmap(String, Int) passes the literal -1 for the same meaning.
     */
    const val UNCONSTRAINED = -1
    /**
     * JPEG quality presets on the 0..100 scale used by Bitmap.compress. DEFAULT_QUALITY is the
     * default for saveBitmap and the shrink helpers.
     */
    const val QUALITY_HIGH = 60
    const val QUALITY_LOW = 10
    const val QUALITY_MEDIUM = 30
    const val QUALITY_VERY_HIGH = 80
    const val QUALITY_MAX = 100
    const val DEFAULT_QUALITY = QUALITY_HIGH

    /**
     * Public and mutable. The init block overwrites it with 1280, 960 or 640, and callers may
     * change it later. DEFAULT_MAX_PIXELS is not recomputed when this changes.
     */
    var DEFAULT_MAX_SIDE_LENGTH = 1280
    var DEFAULT_MAX_PIXELS = DEFAULT_MAX_SIDE_LENGTH * DEFAULT_MAX_SIDE_LENGTH

    /**
     * Runs once, on the first access to BitmapUtil. It needs EnvironmentSettings to already hold
     * the application, because it reads the default display's metrics through the WindowManager
     * service.
     */
    init {
        val displayMetrics = DisplayMetrics()
        val wm = (EnvironmentSettings.getInstance().application.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        wm.defaultDisplay.getMetrics(displayMetrics)
        val maxScreenLength = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
        // Buckets the longer screen side. For example, a 1080x1920 screen gives 1920, so the value
        // is 1280 and the pixel limit is 1,638,400. A 480x800 screen gives 960 and 921,600 pixels.
        // Anything shorter than 800 gives 640.
        DEFAULT_MAX_SIDE_LENGTH = when {
            maxScreenLength >= 1280 -> 1280
            maxScreenLength >= 800 -> 960
            else -> 640
        }
        DEFAULT_MAX_PIXELS = DEFAULT_MAX_SIDE_LENGTH * DEFAULT_MAX_SIDE_LENGTH
    }

    /**
     * Stack blur. A horizontal pass writes per-channel sums into r, g and b, and a vertical pass
     * reads those and writes into pix. Each pass keeps running sums in which pixels are weighted
     * 1..radius+1..1, the peak being the centre. This makes the cost per pixel independent of
     * radius. It allocates four w*h int arrays. It returns null for a null or recycled input, or
     * for a radius below 1.
     */
    fun blurBitmap(sentBitmap: Bitmap?, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        if (null == sentBitmap) {
            return null
        }
        if (sentBitmap.isRecycled) {
            return null
        }
        // With canReuseInBitmap the caller's bitmap is blurred in place, so it must be mutable for
        // setPixels. Otherwise a mutable copy with the same config is blurred and the input is
        // left untouched.
        val bitmap = if (canReuseInBitmap) sentBitmap else sentBitmap.copy(sentBitmap.config, true)
        if (radius < 1) {
            return null
        }
        val w = bitmap.width
        val h = bitmap.height
        val pix = IntArray(w * h)
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)
        val wm = w - 1
        val hm = h - 1
        val wh = w * h
        // div is the number of taps, 2*radius+1. For radius 2 the window is 5 pixels wide, with
        // weights 1,2,3,2,1.
        val div = radius + radius + 1
        val r = IntArray(wh)
        val g = IntArray(wh)
        val b = IntArray(wh)
        val vmin = IntArray(Math.max(w, h))
        // divsum = ((div+1)/2)^2 = (radius+1)^2, which equals the sum of the triangular weights.
        // For radius 2 it is 9 = 1+2+3+2+1.
        var divsum = (div + 1) shr 1
        divsum *= divsum
        // Lookup table that divides a weighted sum by divsum. A sum is at most 255*divsum, so
        // 256*divsum entries cover every index. Using the table avoids a division per channel per
        // pixel.
        val dv = IntArray(256 * divsum)
        for (i in 0 until 256 * divsum) {
            dv[i] = i / divsum
        }
        // Circular buffer holding the RGB values of the div samples currently inside the window.
        // stackpointer marks the centre sample.
        val stack = Array(div) {
            IntArray(3)
        }
        var stackpointer: Int
        var stackstart: Int
        var sir: IntArray
        var rbs: Int
        val r1 = radius + 1
        var routsum: Int
        var goutsum: Int
        var boutsum: Int
        var rinsum: Int
        var ginsum: Int
        var binsum: Int
        // Horizontal pass, one row at a time. The "out" sums hold the left half of the window
        // including the centre, and the "in" sums hold the right half.
        for (y in 0 until h) {
            rinsum = 0
            ginsum = 0
            binsum = 0
            routsum = 0
            goutsum = 0
            boutsum = 0
            var rsum = 0
            var gsum = 0
            var bsum = 0
            // Primes the window around x=0. Indices left of 0 are clamped to column 0 and indices
            // past wm to the last column, so edge pixels are repeated. Weight rbs is radius+1-|i|.
            for (i in -radius..radius) {
                val p = pix[y * w + Math.min(wm, Math.max(i, 0))]
                sir = stack[i + radius]
                sir[0] = p and 0xff0000 shr 16
                sir[1] = p and 0x00ff00 shr 8
                sir[2] = p and 0x0000ff
                rbs = r1 - Math.abs(i)
                rsum += sir[0] * rbs
                gsum += sir[1] * rbs
                bsum += sir[2] * rbs
                if (i > 0) {
                    rinsum += sir[0]
                    ginsum += sir[1]
                    binsum += sir[2]
                } else {
                    routsum += sir[0]
                    goutsum += sir[1]
                    boutsum += sir[2]
                }
            }
            // The window is centred on x=0, so the centre slot is stack[radius].
            stackpointer = radius
            for (x in 0 until w) {
                // Emits the averaged value for this pixel, then slides the window one column
                // right. Subtracting outsum lowers each left-half weight by one, the oldest sample
                // leaves, the new right-edge sample enters insum, and adding insum raises each
                // right-half weight.
                r[y * w + x] = dv[rsum]
                g[y * w + x] = dv[gsum]
                b[y * w + x] = dv[bsum]
                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum
                // (stackpointer - radius + div) % div is the slot of the leftmost, oldest sample.
                // It is removed from outsum and that slot is reused for the incoming sample.
                stackstart = stackpointer - radius + div
                sir = stack[stackstart % div]
                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]
                // The clamped index of the incoming column, x+radius+1, does not depend on the
                // row. It is computed only on row 0 and reused for every later row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm)
                }
                val p = pix[y * w + vmin[x]]
                sir[0] = p and 0xff0000 shr 16
                sir[1] = p and 0x00ff00 shr 8
                sir[2] = p and 0x0000ff
                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]
                rsum += rinsum
                gsum += ginsum
                bsum += binsum
                // Advancing the pointer makes the next sample the centre. Its values move from the
                // "in" sums to the "out" sums, so the halves stay balanced for the next step.
                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer % div]
                routsum += sir[0]
                goutsum += sir[1]
                boutsum += sir[2]
                rinsum -= sir[0]
                ginsum -= sir[1]
                binsum -= sir[2]
            }
        }
        var yi = 0
        // Vertical pass over the horizontally blurred channels, column by column, using the same
        // sliding-window scheme with rows in place of columns.
        for (x in 0 until w) {
            rinsum = 0
            ginsum = 0
            binsum = 0
            routsum = 0
            goutsum = 0
            boutsum = 0
            var rsum = 0
            var gsum = 0
            var bsum = 0
            // yp is a row offset in pixels. Starting at -radius*w and clamping with max(0, yp)
            // repeats row 0 for samples above the top edge.
            var yp = -radius * w
            for (i in -radius..radius) {
                yi = Math.max(0, yp) + x
                sir = stack[i + radius]
                sir[0] = r[yi]
                sir[1] = g[yi]
                sir[2] = b[yi]
                rbs = r1 - Math.abs(i)
                rsum += r[yi] * rbs
                gsum += g[yi] * rbs
                bsum += b[yi] * rbs
                if (i > 0) {
                    rinsum += sir[0]
                    ginsum += sir[1]
                    binsum += sir[2]
                } else {
                    routsum += sir[0]
                    goutsum += sir[1]
                    boutsum += sir[2]
                }
                // yp stops advancing once i reaches hm, so samples below the bottom edge repeat
                // the last row.
                if (i < hm) {
                    yp += w
                }
            }
            yi = x
            stackpointer = radius
            for (y in 0 until h) {
                // -0x1000000 keeps only the top byte of the original pixel, its alpha, and the
                // blurred red, green and blue are ORed in beneath it. Blurring therefore never
                // changes transparency.
                pix[yi] = -0x1000000 and pix[yi] or (dv[rsum] shl 16) or (dv[gsum] shl 8) or dv[bsum]
                rsum -= routsum
                gsum -= goutsum
                bsum -= boutsum
                stackstart = stackpointer - radius + div
                sir = stack[stackstart % div]
                routsum -= sir[0]
                goutsum -= sir[1]
                boutsum -= sir[2]
                if (x == 0) {
                    // vmin now holds row offsets (row index times w) for the incoming row
                    // y+radius+1, clamped to hm. It is computed while x is 0 and reused for the
                    // other columns, overwriting the column indices from the horizontal pass. This
                    // is why vmin is sized max(w, h).
                    vmin[y] = Math.min(y + r1, hm) * w
                }
                val p = x + vmin[y]
                sir[0] = r[p]
                sir[1] = g[p]
                sir[2] = b[p]
                rinsum += sir[0]
                ginsum += sir[1]
                binsum += sir[2]
                rsum += rinsum
                gsum += ginsum
                bsum += binsum
                stackpointer = (stackpointer + 1) % div
                sir = stack[stackpointer]
                routsum += sir[0]
                goutsum += sir[1]
                boutsum += sir[2]
                rinsum -= sir[0]
                ginsum -= sir[1]
                binsum -= sir[2]
                yi += w
            }
        }
        // Writes the result into the mutable target, which is the caller's bitmap when
        // canReuseInBitmap is true.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * Takes the bottom clipHeight rows of src and scales them. The negative y scale flips the
     * strip upside down. For example, with src 100x200, clipHeight 50 and a request of 200x100, y
     * is 150, the scales are 2 and 0.5, and the result is a flipped 200x25 bitmap.
     */
    fun clipAndRotateBitmap(src: Bitmap?, reqWidth: Int, reqHeight: Int, clipHeight: Int): Bitmap? {
        if (src == null || src.isRecycled) {
            return null
        }
        val xScale = reqWidth.toFloat() / src.width
        val yScale = reqHeight.toFloat() / src.height
        val matrix = Matrix()
        // Scales are computed against the full source size, not the clipped strip, so the output
        // height is clipHeight*reqHeight/src.height rather than reqHeight.
        matrix.postScale(xScale, -1 * yScale)
        // Start row of the bottom strip. clipHeight must lie between 1 and src.height, or
        // createBitmap rejects the region.
        val y = src.height - clipHeight
        return Bitmap.createBitmap(
            src,
            0,
            y,
            src.width,
            clipHeight,
            matrix,
            true
        )
    }

    /**
     * Crops padding pixels from every edge. For example, a 100x80 source with padding 10 becomes
     * 80x60 starting at (10,10). It returns null when src is null or recycled, or when either side
     * is not strictly greater than twice the padding.
     */
    fun clipBitmap(src: Bitmap?, padding: Int): Bitmap? {
        var bitmap: Bitmap? = null
        if (src != null && !src.isRecycled) {
            val w = src.width
            val h = src.height
            if (w > padding * 2 && h > padding * 2) {
                bitmap = Bitmap.createBitmap(
                    src,
                    padding,
                    padding,
                    w - padding * 2,
                    h - padding * 2
                )
            }
        }
        return bitmap
    }

    /**
     * Encodes the bitmap into an in-memory byte array, PNG at quality 100 by default. It returns
     * null for a null bitmap or when encoding throws. The boolean result of compress is not
     * checked.
     */
    @JvmOverloads
    fun compressBitmap(
        bitmap: Bitmap?,
        format: CompressFormat? = CompressFormat.PNG,
        quality: Int = 100
    ): ByteArray? {
        if (null == bitmap) {
            if (L.isDebug()) {
                L.w("Argument 'bitmap' is null at compressBitmap(Bitmap, CompressFormat, int)")
            }
            return null
        }
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream(DEFAULT_BUFFER_SIZE)
            bitmap.compress(format, quality, baos)
            baos.flush()
            return baos.toByteArray()
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w("Error on compressing bitmap at compressBitmap(Bitmap, CompressFormat, int)")
                L.w(e)
            }
        } finally {
            try {
                baos?.close()
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Works from the out fields of a bounds-only decode, so options should come from a decode with
     * inJustDecodeBounds set. A null options gives a sample size of 1.
     */
    fun computeSampleSizeByMaxPixels(
        options: BitmapFactory.Options?,
        minSideLength: Int,
        maxNumOfPixels: Int
    ): Int {
        if (options == null) {
            if (L.isDebug()) {
                L.w("Argument 'options' is null at computeSampleSizeByMaxPixels(BitmapFactory.Options, int, int)")
            }
            return 1
        }
        return computeSampleSizeByMaxPixels(
            options.outWidth,
            options.outHeight,
            minSideLength,
            maxNumOfPixels
        )
    }

    /**
     * Only URLs whose lower-cased form ends in ".gif" are changed. The query is appended to the
     * URL as given, so for example "A.GIF" becomes "A.GIF" followed by the query.
     */
    fun gif2jpg(url: String): String {
        //gif 地址拼接 ?x-oss-process=image/format,jpg，让接口发现后缀有jpg
        var imgUrl = url
        if (url.lowercase(Locale.getDefault()).endsWith(".gif")) {
            imgUrl = "$url?x-oss-process=image/format,jpg"
        }
        return imgUrl
    }

    /**
     * Decides whether a bitmap is mostly black by counting pixels with any channel above
     * MIN_COLOR. It returns false for null or recycled input, and for images with 100 or fewer
     * such pixels. Pixels are read one at a time with getPixel, column by column.
     */
    fun isColorful(bitmap: Bitmap?): Boolean {
        var ret = false
        bitmap?.takeIf { !it.isRecycled }?.apply {
            var myRed: Int
            var myGreen: Int
            var myBlue: Int
            var colorCount = 0
            for (i in 0 until width) {
                for (j in 0 until height) {
                    val pixelColor = getPixel(i, j)
                    myRed = Color.red(pixelColor)
                    myGreen = Color.green(pixelColor)
                    myBlue = Color.blue(pixelColor)
                    // 统计非黑色像素数,此数>MIN_UNBLACK_COUNT->非纯黑
                    if (myRed > MIN_COLOR || myGreen > MIN_COLOR || myBlue > MIN_COLOR) {
                        // Reaching MIN_UNBLACK_COUNT + 1 counted pixels sets the result. The break
                        // leaves only the inner row loop, but ret stays true.
                        colorCount++
                        if (colorCount > MIN_UNBLACK_COUNT) {
                            ret = true
                            break
                        }
                    }
                }
            }
        }
        return ret
    }

    /**
     * Case-insensitive suffix check. Null-safe only in the sense that an empty string returns
     * false, since the parameter is non-null.
     */
    fun isGif(url: String): Boolean {
        if (!TextUtils.isEmpty(url)) {
            return url.lowercase(Locale.getDefault()).endsWith(".gif")
        }
        return false
    }

    /**
     * Decodes a file scaled down so that each side is roughly within maxWidth x maxHeight. Bounds
     * are read first so the full decode can be subsampled. It returns null for a null path,
     * non-positive limits, an undecodable file, any exception, or OutOfMemoryError.
     */
    fun loadBitmap(
        filePath: String?,
        maxWidth: Int = DEFAULT_MAX_SIDE_LENGTH,
        maxHeight: Int = DEFAULT_MAX_SIDE_LENGTH
    ): Bitmap? {
        if (null == filePath) {
            if (L.isDebug()) {
                L.w("Argument 'filePath' is null at loadBitmap(String, int, int)")
            }
            return null
        }
        if (maxWidth <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxWidth' <= 0 at loadBitmap(String, int, int)")
            }
            return null
        }
        if (maxHeight <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxHeight' <= 0 at loadBitmap(String, int, int)")
            }
            return null
        }
        var bitmap: Bitmap?
        try {
            val options = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. The
            // same options object is then reused for the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            // An outWidth or outHeight of -1 means the decoder could not read the header, so the
            // full decode is skipped.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                if (L.isDebug()) {
                    L.w("Error on decode bounds at loadBitmap(String, int, int)")
                }
                return null
            }
            // For example, a 4000x3000 file with limits 1280x1280 gives a sample size of 3.
            options.inSampleSize = computeSampleSizeBySideLength(options, maxWidth, maxHeight)
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeFile(filePath, options)
        } catch (e: java.lang.OutOfMemoryError) {
            bitmap = null
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(String, int, int)")
                L.w("    filePath: %s", filePath)
            }
        } catch (e: java.lang.Exception) {
            bitmap = null
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(String, int, int)")
                L.w("    filePath: %s", filePath)
                L.w(e)
            }
        }
        return bitmap
    }

    /**
     * Prefixes the raw path with the file scheme so that ContentResolver can open it. The path is
     * not encoded.
     */
    private fun generateUri(url: String): Uri {
        return Uri.parse("file://$url")
    }

    /**
     * Reads only the bounds and MIME type of a local file through ContentResolver. It returns null
     * when opening or creating the options throws. If the stream opens but decoding finds nothing,
     * it returns options whose out fields are unset.
     */
    fun loadBitmapOptions(context: Context, filePath: String): BitmapFactory.Options? {
        var options: BitmapFactory.Options? = null
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(
                generateUri(filePath)
            )
            options = BitmapFactory.Options()
            //只解码图片边界信息
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, options)
            // Resets the flag so the caller can reuse this options object for a full decode.
            options.inJustDecodeBounds = false
        } catch (e: Exception) {
            L.e(e)
        } finally {
            IOUtils.safeClose(inputStream)
        }
        return options
    }

    /**
     * Loads the file with the default side limits, then rotates it by its EXIF orientation. On
     * rotation a new bitmap is returned and the decoded one is left for the garbage collector.
     */
    fun loadBitmapWithAutoRotation(filePath: String?): Bitmap? {
        val bitmap = loadBitmap(filePath) ?: return null
        // The EXIF data is read from the original file, independent of the subsampling applied by
        // loadBitmap.
        val degree = loadDegreeFromPhotoFile(filePath)
        return if (degree == 0) {
            bitmap
        } else {
            //旋转
            val matrix = Matrix()
            val w = bitmap.width
            val h = bitmap.height
            matrix.setRotate(degree.toFloat())
            // For 90 or 270 degrees the result swaps width and height, because createBitmap sizes
            // the output to the rotated bounds.
            Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotations are
     * recognised. Normal, missing and mirrored orientations all give 0. An IOException is logged
     * and also gives 0.
     */
    fun loadDegreeFromPhotoFile(path: String?): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path!!)
            val orientation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    degree = 90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    degree = 180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    degree = 270
                }
            }
        } catch (e: IOException) {
            L.e(e)
        }
        return degree
    }

    /**
     * Classifies a local image by its decoded MIME type. A type ending in "gif" gives "gif" and
     * every other decodable type, JPEG included, gives "png". An empty string is returned when the
     * options or the MIME type are null.
     */
    fun loadFileType(context: Context, filePath: String): String {
        loadBitmapOptions(context, filePath)?.run {
            outMimeType?.run {
                return if (endsWith("gif")) {
                    "gif"
                } else {
                    "png"
                }
            }
        }
        return ""
    }

    /**
     * Decodes the whole file at full resolution with no sample size. It returns null for a null
     * path or a failed decode, and catches OutOfMemoryError as well as exceptions.
     */
    fun loadFullBitmap(filePath: String?): Bitmap? {
        if (null == filePath) {
            if (L.isDebug()) {
                L.w("Argument 'filePath' is null at loadBitmap(String)")
            }
            return null
        }
        var bitmap: Bitmap?
        try {
            bitmap = BitmapFactory.decodeFile(filePath)
        } catch (e: java.lang.OutOfMemoryError) {
            bitmap = null
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(String)")
                L.w("    filePath: %s", filePath)
            }
        } catch (e: java.lang.Exception) {
            bitmap = null
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(String)")
                L.w("    filePath: %s", filePath)
                L.w(e)
            }
        }
        return bitmap
    }

    /**
     * Paints color over the entire bitmap in place and returns the same instance, so src must be
     * mutable. A translucent color tints the image, while an opaque color replaces every pixel.
     */
    fun maskBitmap(src: Bitmap, color: Int): Bitmap {
        val canvas = Canvas(src)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color
        canvas.drawRect(0f, 0f, src.width.toFloat(), src.height.toFloat(), paint)
        return src
    }

    /**
     * Stores the image's decoded pixel size in rect as (0, 0, width, height), without allocating
     * pixels. It returns early, leaving rect unchanged, when the path is null or empty or rect is
     * null.
     */
    fun measureImageSize(filePath: String?, rect: Rect?) {
        if (null == filePath || filePath.isEmpty()) {
            if (L.isDebug()) {
                L.w("Argument 'path' is empty at measureImageSize(String, Rect)!")
            }
            return
        }
        if (null == rect) {
            if (L.isDebug()) {
                L.w("Argument 'rect' is null at measureImageSize(String, Rect)!")
            }
            return
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeFile(filePath, options)
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w("Exception at measureImageSize(String, Rect)")
                L.w("    filePath: %s", filePath)
                L.w(e)
            }
        }
        // Kotlin's indexed-assignment syntax calls rect.set(0, 0, outWidth, outHeight). The last
        // index maps to bottom.
        rect[0, 0, options.outWidth] = options.outHeight
    }

    /**
     * Returns a rotated copy, or null on OutOfMemoryError. Other exceptions from createBitmap are
     * not caught.
     */
    fun rotateBitmap(src: Bitmap, degree: Float): Bitmap? {
        var bitmap: Bitmap? = null
        val matrix = Matrix()
        // For angles that are not multiples of 90, the output grows to the rotated bounding box.
        // For example, a 100x100 bitmap at 45 degrees becomes about 142x142, with transparent
        // corners when the config has alpha.
        matrix.postRotate(degree)
        val w = src.width
        val h = src.height
        try {
            bitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true)
        } catch (e: OutOfMemoryError) {
        }
        return bitmap
    }

    /**
     * Returns a new ARGB_8888 copy of src with rounded corners. The corners outside the rounded
     * rectangle are left fully transparent. src itself is not changed.
     */
    fun roundRectBitmap(src: Bitmap, radius: Float): Bitmap {
        val output = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0x1000000
        val paint = Paint()
        val rect = Rect(0, 0, src.width, src.height)
        val rectF = RectF(Rect(0, 0, src.width, src.height))
        paint.isAntiAlias = true
        // Clears the canvas to transparent, then draws an opaque round-rect mask.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawRoundRect(rectF, radius, radius, paint)
        // SRC_IN keeps the source pixels only where the mask is opaque, which cuts the bitmap to
        // the rounded shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(src, rect, rect, paint)
        return output
    }

    /**
     * Recycling twice throws nothing here because recycled bitmaps are skipped. The caller must
     * not draw the bitmap after this call.
     */
    fun safeRecycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * @param format 建议使用PNG，保证像素不变
     * @param quality format = png 时无效
     */
    @JvmOverloads
    fun saveBitmap(
        srcBitmap: Bitmap?,
        filePath: String?,
        format: CompressFormat? = CompressFormat.JPEG,
        quality: Int = DEFAULT_QUALITY
    ): Boolean {
        // Writes the bitmap to filePath, JPEG at DEFAULT_QUALITY by default. It returns the
        // compress result, or false for null arguments or when opening or writing throws. The
        // stream is always closed.
        if (srcBitmap == null || filePath == null) {
            return false
        }
        var outputStream: BufferedOutputStream? = null
        val file = File(filePath)
        // Any existing file is deleted before writing, so a failed save leaves no file or only a
        // partial one.
        if (file.exists()) {
            file.delete()
        }
        // Clamps quality into 0..100. For example, 150 becomes 100 and -5 becomes 0.
        val realQuality = if (quality < 0) {
            0
        } else if (quality > 100) {
            100
        } else {
            quality
        }
        return try {
            outputStream = BufferedOutputStream(FileOutputStream(file))
            val compressed = srcBitmap.compress(format, realQuality, outputStream)
            outputStream.flush()
            compressed
        } catch (e: Exception) {
            L.e(e)
            false
        } finally {
            IOUtils.safeClose(outputStream)
        }
    }

    /**
     * Synchronized on the BitmapUtil object, so concurrent calls run one at a time. A request of 0
     * for a side means keep that side's source size.
     */
    @Synchronized
    fun scaleBitmap(srcBitmap: Bitmap, reqWidth: Int, reqHeight: Int, scaleType: ScaleType): Bitmap? {
        val width = srcBitmap.width
        val height = srcBitmap.height
        val realWidth = if (reqWidth == 0) width else reqWidth
        val realHeight = if (reqHeight == 0) height else reqHeight
        var scaleWidth = 1.0f
        var scaleHeight = 1.0f
        // FIT_START uses the smaller of the two ratios so the whole image fits while keeping its
        // aspect ratio. For example, 400x200 into 100x100 gives ratios 0.25 and 0.5, so 0.25 is
        // used and the result is 100x50.
        if (scaleType == ScaleType.FIT_START) {
            if (realWidth.toFloat() / width < realHeight.toFloat() / height) {
                scaleWidth = realWidth.toFloat() / width
                scaleHeight = scaleWidth
            } else {
                scaleWidth = realHeight.toFloat() / height
                scaleHeight = scaleWidth
            }
        } else if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY stretches each axis independently to exactly realWidth x realHeight. FIT_Y
            // falls through both branches and keeps scale 1.
            scaleWidth = realWidth.toFloat() / width
            scaleHeight = realHeight.toFloat() / height
        }
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        var dstBitmap: Bitmap?
        try {
            dstBitmap = Bitmap.createBitmap(
                srcBitmap,
                0, 0, width, height, matrix, true
            )
        } catch (ex: OutOfMemoryError) {
            dstBitmap = null
            if (L.isDebug()) {
                L.w(ex)
            }
        }
        return dstBitmap
    }

    /**
     * Caps the longer side at maxSideLength, keeping the aspect ratio. A square source goes
     * through the height branch. For example, 2000x1000 with a limit of 1280 gives scale 0.64 and
     * a 1280x640 result.
     */
    fun shrinkBitmap(srcBitmap: Bitmap, maxSideLength: Int): Bitmap? {
        val srcWidth = srcBitmap.width
        val srcHeight = srcBitmap.height
        var realWidth = srcWidth
        var realHeight = srcHeight
        var scale = 1f
        // The else branches only restate the source size. Any image already within the limit
        // leaves scale at exactly 1.
        if (srcWidth > srcHeight) {
            if (srcWidth > maxSideLength) {
                scale = maxSideLength.toFloat() / srcWidth
                realHeight = (srcHeight * scale).toInt()
                realWidth = maxSideLength
            } else {
                realWidth = srcWidth
                realHeight = srcHeight
            }
        } else {
            if (srcHeight > maxSideLength) {
                scale = maxSideLength.toFloat() / srcHeight
                realWidth = (srcWidth * scale).toInt()
                realHeight = maxSideLength
            } else {
                realWidth = srcWidth
                realHeight = srcHeight
            }
        }
        // No resize is needed, so the original instance is returned. Callers must not recycle the
        // result separately from src in this case.
        if (scale == 1f) {
            return srcBitmap
        }
        var dstBitmap: Bitmap?
        try {
            dstBitmap = Bitmap.createBitmap(
                realWidth,
                realHeight,
                srcBitmap.config
            )
            // Scaling the canvas and drawing at the origin renders the whole source into the
            // smaller bitmap. A null paint means no bitmap filtering.
            val canvas = Canvas(dstBitmap)
            canvas.scale(scale, scale)
            canvas.drawBitmap(srcBitmap, 0f, 0f, null)
        } catch (ex: OutOfMemoryError) {
            dstBitmap = null
        }
        return dstBitmap
    }

    /**
     * Finds a sample size from two limits. The lower bound keeps the pixel count at or below
     * maxNumOfPixels. The upper bound keeps both sides at least minSideLength. When the bounds do
     * not overlap, the lower bound wins.
     */
    private fun computeInitialSampleSize(
        width: Int,
        height: Int,
        minSideLength: Int,
        maxNumOfPixels: Int
    ): Int {
        val w = width.toDouble()
        val h = height.toDouble()
        val lowerBound: Int
        // For example, 4000x3000 with a limit of 1,638,400 pixels gives sqrt(12,000,000/1,638,400)
        // ≈ 2.71, which rounds up to 3.
        lowerBound = if (maxNumOfPixels == UNCONSTRAINED) {
            1
        } else {
            ceil(sqrt(w * h / maxNumOfPixels.toDouble())).toInt()
        }
        val upperBound: Int
        // With no minimum side the upper bound is 128. With a minimum side the bound is the
        // largest factor keeping both sides at least that long. For example, 4000x3000 with a
        // minimum of 500 gives min(8, 6) = 6.
        upperBound = if (minSideLength == UNCONSTRAINED) {
            128
        } else {
            min(
                floor(w / minSideLength),
                floor(h / minSideLength)
            ).toInt()
        }
        // When both limits apply and overlap, the upper bound is returned. This is the largest
        // reduction that still keeps the minimum side.
        return if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            lowerBound
        } else {
            if (maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED) {
                1
            } else {
                if (minSideLength == UNCONSTRAINED) {
                    lowerBound
                } else {
                    upperBound
                }
            }
        }
    }

    /**
     * Rounds each side's ratio to the limit to the nearest integer and takes the larger one, with
     * a minimum of 1. For example, 4000x3000 against 1280x1280 gives 3.125 → 3 and 2.34 → 2, so
     * the result is 3.
     */
    private fun computeSampleSizeBySideLength(
        options: BitmapFactory.Options,
        maxWidth: Int, maxHeight: Int
    ): Int {
        // Adding 0.5 before truncating rounds to the nearest integer, so the decoded side can
        // still exceed the limit by up to half a step.
        var be1 = (options.outWidth / maxWidth.toDouble()
            + 0.5).toInt()
        val be2 = (options.outHeight / maxHeight.toDouble()
            + 0.5).toInt()
        if (be2 > be1) {
            be1 = be2
        }
        return if (be1 <= 1) {
            1
        } else be1
    }

    /**
     * Returns a sample size that is a power of two up to 8, and a multiple of 8 above that. It
     * returns 1 for a non-positive width, height or pixel limit. It defaults to no minimum side
     * and the screen-derived pixel limit.
     */
    @JvmOverloads
    fun computeSampleSizeByMaxPixels(
        width: Int, height: Int, minSideLength: Int = UNCONSTRAINED,
        maxNumOfPixels: Int = DEFAULT_MAX_PIXELS
    ): Int {
        if (width <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'width' <= 0 at computeSampleSizeByMaxPixels()")
            }
            return 1
        }
        if (height <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'height' <= 0 at computeSampleSizeByMaxPixels()")
            }
            return 1
        }
        if (maxNumOfPixels <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxNumOfPixels' <= 0 at computeSampleSizeByMaxPixels()")
            }
            return 1
        }
        val initialSize =
            computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels)
        var roundedSize: Int
        // Rounds small sizes up to the next power of two. For example, 3 becomes 4, 5 becomes 8,
        // and 1 stays 1.
        if (initialSize <= 8) {
            roundedSize = 1
            while (roundedSize < initialSize) {
                roundedSize = roundedSize shl 1
            }
        } else {
            // Rounds larger sizes up to a multiple of 8. For example, 10 becomes 16 and 17 becomes
            // 24.
            roundedSize = (initialSize + 7) / 8 * 8
        }
        return roundedSize
    }

    /**
     * Loads the source subsampled to the side limits and re-encodes it as JPEG at dstFilePath. It
     * returns false when decoding or saving fails. The decoded bitmap is not recycled here.
     */
    @JvmOverloads
    fun shrinkBitmap(
        srcFilePath: String?,
        dstFilePath: String?,
        maxWidth: Int = DEFAULT_MAX_SIDE_LENGTH,
        maxHeight: Int = DEFAULT_MAX_SIDE_LENGTH,
        quality: Int = DEFAULT_QUALITY
    ): Boolean {
        val bitmap = loadBitmap(srcFilePath, maxWidth, maxHeight)
        if (bitmap == null) {
            return false
        }
        val ret = saveBitmap(bitmap, dstFilePath, CompressFormat.JPEG, quality)
        return ret
    }

    /**
     * Builds, but does not create, a file in the "image" temporary subfolder named with the
     * current time in milliseconds. A null context fails at the non-null assertion.
     */
    @JvmStatic
    fun createNewTemporaryImageFile(context: Context?): File {
        val imageFilePath = SdcardUtil.createTemporarySubFolder(context!!, "image").absolutePath
        // Two calls within the same millisecond produce the same path.
        return File(imageFilePath + File.separator + System.currentTimeMillis())
    }

    /**
     * Shrinks srcFilePath into a new temporary JPEG and returns its path. On failure it deletes
     * whatever was written and returns null.
     */
    @JvmStatic
    @JvmOverloads
    fun shrinkBitmapUsingTemporaryFile(
        context: Context?,
        srcFilePath: String?,
        maxWidth: Int = DEFAULT_MAX_SIDE_LENGTH,
        maxHeight: Int = DEFAULT_MAX_SIDE_LENGTH,
        quality: Int = DEFAULT_QUALITY
    ): String? {
        var dstFilePath: String? = createNewTemporaryImageFile(context).path
        if (!shrinkBitmap(
                srcFilePath,
                dstFilePath,
                maxWidth,
                maxHeight,
                quality
            )
        ) {
            FileUtil.deleteFile(dstFilePath)
            dstFilePath = null
        }
        return dstFilePath
    }

    /**
     * Decodes a whole in-memory image at full resolution. It returns null for null or empty input,
     * undecodable data or OutOfMemoryError.
     */
    fun loadFullBitmap(imageBytes: ByteArray?): Bitmap? {
        if (null == imageBytes || imageBytes.isEmpty()) {
            return null.also {
                if (L.isDebug()) {
                    L.w("Argument 'imageBytes' is null or empty at loadBitmap(byte[])")
                }
            }
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        } catch (e: OutOfMemoryError) {
            bitmap = null
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(byte[])")
            }
        } catch (e: Exception) {
            bitmap = null
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(byte[])")
                L.w(e)
            }
        }
        return bitmap
    }

    /**
     * Same as the file-path version, but reads bounds from a byte array. Empty or null input, or a
     * null rect, leaves rect untouched.
     */
    fun measureImageSize(imageBytes: ByteArray?, rect: Rect?) {
        if (null == imageBytes || imageBytes.isEmpty()) {
            if (L.isDebug()) {
                L.w("Argument 'bytes' is empty at measureImageSize(byte[], Rect)!")
            }
            return
        }
        if (null == rect) {
            if (L.isDebug()) {
                L.w("Argument 'rect' is null at measureImageSize(byte[], Rect)!")
            }
            return
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w("Exception at measureImageSize(byte[], Rect)")
                L.w(e)
            }
        }
        rect[0, 0, options.outWidth] = options.outHeight
    }

    /**
     * Decodes the stream at full resolution. The stream is read but not closed, so the caller
     * still owns it.
     */
    fun loadFullBitmap(inputStream: InputStream?): Bitmap? {
        if (inputStream == null) {
            if (L.isDebug()) {
                L.w("Argument 'is' is null at loadBitmap(InputStream)")
            }
            return null
        }
        var bitmap: Bitmap?
        try {
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: java.lang.OutOfMemoryError) {
            bitmap = null
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(InputStream)")
            }
        } catch (e: java.lang.Exception) {
            bitmap = null
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(InputStream)")
                L.w(e)
            }
        }
        return bitmap
    }

    /**
     * Decodes a file subsampled so that its pixel count stays near maxNumOfPixels, with no minimum
     * side (the -1 argument). It returns null on any failure, including OutOfMemoryError.
     */
    fun loadBitmap(filePath: String?, maxNumOfPixels: Int): Bitmap? {
        if (null == filePath) {
            if (L.isDebug()) {
                L.w("Argument 'filePath' is null at loadBitmap(String, int)")
            }
            return null
        }
        if (maxNumOfPixels <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxNumOfPixels' <= 0 at loadBitmap(String, int)")
            }
            return null
        }
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1
            ) {
                if (L.isDebug()) {
                    L.w("Error on decode bounds at loadBitmap(String, int)")
                }
                return null
            }
            // The sample size comes from the options overload, which reads outWidth and outHeight
            // from the bounds decode just done.
            options.inSampleSize = computeSampleSizeByMaxPixels(options, -1, maxNumOfPixels)
            options.inJustDecodeBounds = false
            options.inDither = false
            // Forces 32-bit ARGB output with dithering off, regardless of the file's own format.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            return BitmapFactory.decodeFile(filePath, options)
        } catch (e: OutOfMemoryError) {
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(String, int)")
                L.w("    filePath: %s", filePath)
            }
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(String, int)")
                L.w("    filePath: %s", filePath)
                L.w(e)
            }
        }
        return null
    }

    /**
     * Reads only the bounds from the stream, which advances it. The stream is not closed or reset,
     * so it cannot be decoded again afterwards unless the caller rewinds it.
     */
    fun measureImageSize(inputStream: InputStream?, rect: Rect?) {
        if (inputStream == null) {
            if (L.isDebug()) {
                L.w("Argument 'is' is null at measureImageSize(InputStream, Rect)!")
            }
            return
        }
        if (null == rect) {
            if (L.isDebug()) {
                L.w("Argument 'rect' is null at measureImageSize(InputStream, Rect)!")
            }
            return
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            BitmapFactory.decodeStream(inputStream, null, options)
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w("Exception at measureImageSize(InputStream, Rect)")
                L.w(e)
            }
        }
        rect[0, 0, options.outWidth] = options.outHeight
    }

    /**
     * Byte-array counterpart of loadBitmap(String, Int, Int). It uses the same bounds-first decode
     * and side-length sample size, and returns null for empty data, non-positive limits or any
     * decode failure.
     */
    @JvmOverloads
    fun loadBitmap(
        imageBytes: ByteArray?,
        maxWidth: Int =
            DEFAULT_MAX_SIDE_LENGTH, maxHeight: Int = DEFAULT_MAX_SIDE_LENGTH
    ): Bitmap? {
        if (null == imageBytes || imageBytes.isEmpty()) {
            if (L.isDebug()) {
                L.w("Argument 'imageBytes' is null or empty at loadBitmap(byte[], int, int)")
            }
            return null
        }
        if (maxWidth <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxWidth' <= 0 at loadBitmap(byte[], int, int)")
            }
            return null
        }
        if (maxHeight <= 0) {
            if (L.isDebug()) {
                L.w("Argument 'maxHeight' <= 0 at loadBitmap(byte[], int, int)")
            }
            return null
        }
        var bitmap: Bitmap?
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
            if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1
            ) {
                if (L.isDebug()) {
                    L.w("Error on decode bounds at loadBitmap(byte[], int, int)")
                }
                return null
            }
            options.inSampleSize = computeSampleSizeBySideLength(options, maxWidth, maxHeight)
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
        } catch (e: OutOfMemoryError) {
            if (L.isDebug()) {
                L.w("OutOfMemoryError at loadBitmap(byte[], int, int)")
            }
            bitmap = null
        } catch (e: Exception) {
            bitmap = null
            if (L.isDebug()) {
                L.w("Exception at loadBitmap(byte[], int, int)")
                L.w(e)
            }
        }
        return bitmap
    }

    /**
     * Scaling modes read by scaleBitmap. Only FIT_XY and FIT_START change the scale there. FIT_Y
     * results in a same-size copy.
     */
    enum class ScaleType(val nativeInt: Int) {
        FIT_XY(0), FIT_START(1), FIT_Y(2)
    }
}
