/*
 * Shrinks an image file into a smaller copy at the output path, both in pixels and in kilobytes.
 * compressLess reads the EXIF rotation and the stored bounds, then sets a target resolution and a
 * kilobyte budget from the aspect ratio and the long side. Some small images get the source file
 * back unchanged. Otherwise the private compress decodes with a power-of-two sample size and
 * rotates the result, and saveImage re-encodes it at falling qualities until it fits the budget,
 * then writes it out. The companion reads the GL texture limit once, when the class loads.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.opengl.GLES10
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.microedition.khronos.opengles.GL10

class BitmapCompress {
    companion object {
        private const val DEFAULT_MAX_BITMAP_DIMENSION = 2048
        /**
         * Set once in init to the larger of the GL texture limit and 2048.
         */
        private var sMaxBitmapSize = -1
        init {
            val textureSize = IntArray(1)
            // If the query leaves the array at 0, the max below falls back to 2048.
            GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, textureSize, 0)
            sMaxBitmapSize = Math.max(textureSize[0], DEFAULT_MAX_BITMAP_DIMENSION)
        }
        private fun rotatingImage(angle: Int, bitmap: Bitmap): Bitmap {
            val matrix = Matrix().apply {
                postRotate(angle.toFloat())
            }
            // Builds a new bitmap through the rotation matrix; the filter flag smooths the result.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
        fun getImageSize(imagePath: String?) : IntArray {
            val size = IntArray(2)
            val optionsMin = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inSampleSize = 1
            }
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated, so this is cheap even for large files.
            BitmapFactory.decodeFile(imagePath, optionsMin)

            size[0] = optionsMin.outWidth
            size[1] = optionsMin.outHeight
            return size
        }
    }
    enum class CompressQuality(val value: Int) {
        QUALITY_HIGH(80), QUALITY_MEDIUM(70), QUALITY_LOW(60)
    }
    /**
     * Tried in this order, 80 then 70 then 60, by compressUntilSize.
     */
    val mQualities = arrayOf(CompressQuality.QUALITY_HIGH, CompressQuality.QUALITY_MEDIUM, CompressQuality.QUALITY_LOW)
    private fun compress(imagePath: String, width: Int, height: Int): Bitmap {
        val optionsMin = BitmapFactory.Options().apply {
            inJustDecodeBounds = true // 设置成了true,不占用内存，只获取bitmap宽高
        }
        BitmapFactory.decodeFile(imagePath, optionsMin)
        val actualHeight = optionsMin.outHeight
        val actualWidth = optionsMin.outWidth
        var inSampleSize = 1
        // Doubles the sample size until both sides fit, e.g. a 4000x3000 file with a 2000x1500
        // target stops at 2, because 4000/2 = 2000 is not above 2000.
        while (actualHeight / inSampleSize > height || actualWidth / inSampleSize > width) {
            inSampleSize *= 2
        }
        optionsMin.inSampleSize = inSampleSize
        optionsMin.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imagePath, optionsMin)
    }
    private fun compressUntilSize(bitmap: Bitmap, size: Long, compressFormat: Bitmap.CompressFormat, outputStream: ByteArrayOutputStream) {
        // Tries quality 100 first. The kilobyte check uses integer division, so 2047 bytes counts
        // as 1 KB.
        bitmap.compress(compressFormat, 100, outputStream)
        if (outputStream.size() / 1024 <= size) {
            return
        }
        // If no quality fits, the stream keeps the quality-60 bytes, and those are what get
        // written.
        mQualities.forEach { quality ->
            // 清空out
            if (outputStream.size() > 0) {
                outputStream.reset()
            }
            bitmap.compress(compressFormat, quality.value, outputStream)
            if (outputStream.size() / 1024 <= size) {
                return
            }
        }
    }
    /**
     * 获取图片旋转角度
     */
    private fun getImageSpinAngle(path: String): Int {
        val exifInterface = ExifInterface(path)
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Any other orientation value, including mirrored ones, yields 0 and no rotation.
        var degree = 0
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
            else -> {}
        }
        return degree
    }
    private fun saveImage(filePath: String, bitmap: Bitmap, size: Long, compressFormat: Bitmap.CompressFormat): File? {
        // Takes the parent directory from the last "/" and returns null if it cannot be created.
        val index = filePath.lastIndexOf("/")
        val subPath = filePath.substring(0, index)
        val file = File(subPath)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null
            }
        }
        // The initial buffer capacity is width*height bytes.
        val out = ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight())
        compressUntilSize(bitmap, size, compressFormat, out)
        try {
            // The encoded bytes are already in out, so the bitmap can be freed before the file
            // write.
            bitmap.recycle()
            FileOutputStream(filePath).use { fileOutputStream ->
                out.writeTo(fileOutputStream)
            }
            out.close()
        } catch (e: IOException) {
            // IOException reaches the caller. Other exceptions are swallowed and the path is still
            // returned.
            throw e
        } catch (e: Exception) {
            // 其他异常忽略
        }
        return File(filePath)
    }

    @Throws(IOException::class)
    fun compressLess(scrFile: File, outFile: File, compressFormat: Bitmap.CompressFormat) : File? {
        val imagePath = scrFile.absolutePath
        val startAngle = getImageSpinAngle(imagePath)
        val size = getImageSize(imagePath)

        var width = size[0]
        var height = size[1]
        // Measured on the stored, unrotated bounds. It decides at the end whether the target sides
        // get swapped back.
        val isLandscape = width > height
        var tempImgWidth: Int //临时变量
        var tempImgHeight: Int
        var thumbWidth: Int
        var thumbHeight: Int
        var targetSize:Long
        // 偶数处理
        if (width % 2 == 1) {
            width++
            tempImgWidth = width
        } else {
            tempImgWidth = width
        }
        if (height % 2 == 1) {
            height++
            tempImgHeight = height
        } else {
            tempImgHeight = height
        }
        // thumbWidth is always the short side and thumbHeight the long side, so scale is the
        // short/long ratio in (0, 1].
        if (width > height) {
            thumbWidth = height
            thumbHeight = width
        } else {
            thumbWidth = width
            thumbHeight = height
        }
        val scale = thumbWidth.toDouble() / thumbHeight
        //图片命中哪种场景
        val imgSize = scrFile.length() / 1024
        // Aspect ratios between 9:16 (exclusive) and 1:1.
        if (scale <= 1 && scale > 0.5625) {
            if (thumbHeight < 1664) {
                if (imgSize < 150) {
                    return scrFile
                }
                tempImgWidth = thumbWidth
                tempImgHeight = thumbHeight
                // Example: 1080x1440 at 200 KB gives m = 1555200/2768896 ≈ 0.56 and a budget of 84
                // KB, which is later raised to 100.
                val m = thumbWidth * thumbHeight / Math.pow(1664.0, 2.0)
                targetSize = (150 * m).toLong() // 单位kb
            } else if (thumbHeight >= 1664 && thumbHeight < 4990) {
                // 1664-4990
                tempImgWidth = thumbWidth / 2
                // For a long side of 1664 to 4989 the sides are halved, with a 300 KB budget per
                // 2560x2560 area.
                tempImgHeight = thumbHeight / 2
                val m = tempImgWidth * tempImgHeight / Math.pow(2560.0, 2.0)
                targetSize = (300 * m).toLong()
            } else if (thumbHeight >= 4990 && thumbHeight < 10240) {
                // 4990-10240
                tempImgWidth = thumbWidth / 4
                tempImgHeight = thumbHeight / 4
                val m = tempImgWidth * tempImgHeight / Math.pow(2560.0, 2.0)
                targetSize = (300 * m).toLong()
            } else {
                // For a long side of 10240 or more it is cut to about 1280, e.g. 12800/1280 = 10
                // divides both sides by 10.
                val multiple = thumbHeight / 1280
                val relMultiple = if (multiple == 0) 1 else multiple.toInt()
                tempImgWidth = thumbWidth / relMultiple
                tempImgHeight = thumbHeight / relMultiple
                val m = tempImgWidth * tempImgHeight / Math.pow(2560.0, 2.0)
                targetSize = (300 * m).toLong()
            }
        }else if (scale <= 0.5625 && scale > 0.5) {
            // Ratios from 1:2 (exclusive) to 9:16 (inclusive); the source is kept if its long side
            // is under 1280 and it is under 200 KB.
            if (thumbHeight < 1280 && imgSize < 200) {
                return scrFile
            }
            val multiple = thumbHeight / 1280
            val relMultiple = if (multiple == 0) 1 else multiple.toInt()
            tempImgWidth = thumbWidth / relMultiple
            tempImgHeight = thumbHeight / relMultiple
            // Budget of 400 KB per 2560x1440 area.
            val m = tempImgWidth * tempImgHeight / (2560.0 * 1440.0)
            targetSize = (400 * m).toLong()
        } else {
            // thumbHeight/(1280/scale) equals thumbWidth/1280, so the divisor brings the short
            // side to at most 1280. Example: 1000x3000 gives multiple 1 and m = 3000000/4915200 ≈
            // 0.61, a 305 KB budget.
            val multiple = kotlin.math.ceil((thumbHeight / (1280.0 / scale))).toInt()
            tempImgWidth = thumbWidth / multiple
            tempImgHeight = thumbHeight / multiple
            val m = (tempImgWidth * tempImgHeight / (1280.0 * (1280.0 / scale)))
            targetSize = (500 * m).toLong()
        }
        // 目标大小最小100kb
        if (targetSize < 100) {
            targetSize = 100
        }
        val thumbFilePath = outFile.absolutePath
        // tempImgWidth is the short side, so for landscape sources the pair is swapped back to
        // match the unrotated pixel layout that the decoder sees.
        return if (isLandscape) {
            compress(imagePath, thumbFilePath, tempImgHeight, tempImgWidth, startAngle, targetSize, compressFormat)
        } else {
            compress(imagePath, thumbFilePath, tempImgWidth, tempImgHeight, startAngle, targetSize, compressFormat)
        }
    }

    /**
     * Decode-with-sampling, optional rotation, then size-bounded save, in that order.
     */
    private fun compress(largeImagePath: String, thumbFilePath: String, width: Int, height: Int, angle: Int, size: Long, compressFormat: Bitmap.CompressFormat) : File? {
        val smallBitmap = compress(largeImagePath, width, height)
        val rotatedBitmap = if (angle != 0) rotatingImage(angle, smallBitmap) else smallBitmap
        // The pre-rotation bitmap is freed only when rotation produced a separate instance, so the
        // bitmap being saved is never recycled early.
        if (rotatedBitmap !== smallBitmap) {
            smallBitmap.recycle()
        }
        return saveImage(thumbFilePath, rotatedBitmap, size, compressFormat)
    }
}
