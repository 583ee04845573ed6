/*
 * Provides file-system helpers for an Android app. They create cache and temp folders under app
 * storage, read and write text files and assets, copy and delete files and directory trees, report
 * free and total space, and turn URIs into paths. readStringLines, writeStringLines and readFile
 * serialize their work per path string through reentrant locks held in LOCK_MAP; the other readers
 * and writers take no lock. Most methods catch their own exceptions, log them through L and report
 * failure as null, false, an empty string, 0 or -1. The InputStream overload of copyFile is the
 * only one that declares IOException. The image and apk folders are worked out once and cached in
 * the object's fields.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.r2.diablo.arch.library.base.log.L

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Because this is a Kotlin object, LOCK_MAP and the two cached directory fields are shared by
 * every caller in the process; only LOCK_MAP access is synchronized.
 */
@Suppress("UNUSED_EXPRESSION")
object FileUtil {
    private const val TAG = "FileUtils"

    /**
     * isFileUriAvailable strips this prefix from a URI's path before it checks whether the file
     * exists.
     */
    const val FILE_URI_SUFFIX = "file://"
    /**
     * These units are powers of 1024 and serve as thresholds in formatSizeInByte; ONE_GIGABYTE is
     * 1,073,741,824, which still fits in an Int.
     */
    const val ONE_KILOBYTE = 1024
    const val ONE_MEGABYTE = 1024 * ONE_KILOBYTE
    const val ONE_GIGABYTE = 1024 * ONE_MEGABYTE
    /**
     * This is the chunk size for the forced String copyFile and the InputStream copyFile;
     * copyFile(srcPath, destPath) and copyFolder use their own 2048- and 1024-byte buffers.
     */
    const val BUFFER_SIZE = 8192
    //NumberFormat（一般用于显示和打印）
    val ONE_DECIMAL_POINT_DF = DecimalFormat("0.0")
    /**
     * Holds one ReentrantLock per exact path string, created lazily by getLock; nothing in this
     * object removes entries. Keys compare as strings, so two different spellings of the same file
     * get two separate locks.
     */
    private val LOCK_MAP: MutableMap<String, Lock> = HashMap(0)
    /**
     * Set on the first call to getImageFilesDir and returned unchanged by later calls;
     * APK_CACHE_DIR works the same way for getApkFilesDir.
     */
    private var IMAGE_CACHE_DIR: File? = null
    private var APK_CACHE_DIR: File? = null

    /**
     * Uses the app-specific external files directory when external storage reports MEDIA_MOUNTED
     * and that directory is non-null, and falls back to the internal files directory otherwise.
     * For example, name "tmp" becomes <externalFilesDir>/tmp.
     */
    fun createCacheFolder(mContext : Context, name : String) : File{
        var dir : String?
        if (isSDCardMounted() && mContext.getExternalFilesDir(null) != null) {
            //获得sd卡根目录+缓存目录
            dir = mContext!!.getExternalFilesDir(null)!!.getAbsolutePath() + File.separator + name
        } else {
            dir = mContext.getFilesDir().getAbsolutePath() + File.separator + name
        }
        return mkDir(dir)
    }

    /**
     * Every temp subfolder hangs under the "tmp" cache folder, so createTmpSubFolder(ctx, "image")
     * resolves to <base>/tmp/image.
     */
    fun createTmpFolder(mContext: Context): File {
        return createCacheFolder(mContext,  "tmp")
    }

    fun createTmpSubFolder(mContext: Context, name : String): File {
        return mkDir(createTmpFolder(mContext).getAbsolutePath() + File.separator + name)
    }

    /**
     * Returns the File whether or not mkdirs succeeded, so callers that need the folder to exist
     * must check it themselves.
     */
    private fun mkDir(path: String): File {
        var result: File? = null
        result = File(path)
        if (!result.exists()) {
            result.mkdirs()
        }
        return result
    }

    fun appendWriteToFile(path: String?, content: String?) {
        val file = File(path)
        appendWriteToFile(file,content)
    }

    fun writeFile(path: String?, content: String?) {
        val file = File(path)
        writeFile(file,content)
    }

    /**
     * Truncates by deleting and recreating the file, and takes no path lock. A missing parent
     * directory makes createNewFile throw. A null content makes Writer.write throw. Both
     * exceptions are only logged, and in the null case the file is left empty.
     */
    fun writeFile(file: File,content: String?) {
        try {
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            val w = BufferedWriter(FileWriter(file))
            w.write(content)
            w.close()
        } catch (e: Exception) {
            L.w(e)
        }

    }

    /**
     * Opens the writer in append mode, so an existing file keeps its contents and an absent one is
     * created first. The parent directory is not created. closeCloseable in finally flushes and
     * closes the writer even after a failure.
     */
    fun appendWriteToFile(file: File, content: String?) {
        var w: BufferedWriter? = null
        try {
            if (!file.exists()) {
                file.createNewFile()
            }

            w = BufferedWriter(FileWriter(file, true))
            w.write(content)
        } catch (e: Exception) {
            L.w(e)
        } finally {
            closeCloseable(w)
        }
    }

    /**
     * Returns the file's lines without terminators. The result is null for an empty path, a
     * missing path or a directory, or when reading fails. An empty file gives an empty list.
     */
    fun readStringLines(path: String): List<String>? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        // The lock is taken before the existence check, so a writeStringLines on the same path
        // string cannot delete and recreate the file between the check and the read.
        val lock = getLock(path)
        lock.lock()
        val file = File(path)
        if (file.exists() && file.isFile) {
            var fileReader: FileReader? = null
            var bufferedReader: BufferedReader? = null
            try {
                val lines = ArrayList<String>()
                var line: String? = null
                fileReader = FileReader(file)
                bufferedReader = BufferedReader(fileReader)
                line = bufferedReader.readLine()
                while (line != null) {
                    lines.add(line)
                    line = bufferedReader.readLine()
                }
                // Returning inside try still runs finally, which releases the lock. The unlock
                // after the if block covers only the case where the file was missing, so every
                // path unlocks exactly once.
                return lines
            } catch (e: Exception) {
                if (L.isDebug()) {
                    L.w(e)
                }
                return null
            } finally {
                lock.unlock()
                try {
                    bufferedReader?.close()
                    fileReader?.close()
                } catch (e: IOException) {
                }
            }
        }
        lock.unlock()
        return null
    }

    /**
     * Writes each line followed by the platform line separator while holding the per-path lock. A
     * null list creates or truncates the file, and in append mode leaves its contents as they
     * were. An empty path is ignored.
     */
    fun writeStringLines(path: String, lines: List<String>?, append: Boolean) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        val lock = getLock(path)
        lock.lock()
        var file: File? = null
        var fileWriter: FileWriter? = null
        var bufferedWriter: BufferedWriter? = null
        try {
            file = File(path)
            // There are three cases. A missing file is created. An existing file without append is
            // deleted and recreated, which truncates it. An existing file with append is kept, and
            // the writer adds to its end.
            if (!file.exists())
                file.createNewFile()
            else if (!append) {
                file.delete()
                file.createNewFile()
            }
            fileWriter = FileWriter(file, append)
            bufferedWriter = BufferedWriter(fileWriter)
            if (lines != null) {
                for (line in lines) {
                    bufferedWriter.append(line)
                    // Because newLine follows every line, the last one included, readStringLines
                    // on the same path gives back the same list.
                    bufferedWriter.newLine()
                }
            }
            bufferedWriter.flush()
        } catch (e: Exception) {
            L.w(e)
        } finally {
            lock.unlock()
            try {
                fileWriter?.close()
                bufferedWriter?.close()
            } catch (e: IOException) {
            }

        }

    }

    /**
     * Reads an asset bundled with the app through the AssetManager, line by line, without locking.
     * It returns null for an empty name or on IOException, and an empty list for an empty asset.
     */
    fun readStringLinesFromAsset(context: Context, path: String?): List<String>? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val lines = ArrayList<String>()
        var line: String? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            val am = context.assets
            val inputStream = am.open(path!!)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            line = bufferedReader.readLine()
            while (line != null) {
                lines.add(line)
                line = bufferedReader.readLine()
            }
            return lines
        } catch (e: IOException) {
            Log.w(TAG, e)
            return null
        } finally {
            try {
                bufferedReader?.close()
                inputStreamReader?.close()
            } catch (e: IOException) {
                Log.w(TAG, e)
            }

        }
    }

    /**
     * Loads the whole file into memory in 1024-byte chunks and decodes it with the given charset
     * name while holding the path's lock. A missing file raises FileNotFoundException, which is
     * caught, so the result is null. An empty file also yields null rather than an empty string.
     */
    fun readFile(path: String, encoding: String?): String? {
        val lock = getLock(path)
        lock.lock()
        var `is`: FileInputStream? = null
        try {
            `is` = FileInputStream(path)
            val baos = ByteArrayOutputStream()
            val temp = ByteArray(1024)
            var length: Int
            do {
                length = `is`!!.read(temp)
                if (length != -1) {
                    baos.write(temp, 0, length)
                } else {
                    // End of stream is the only way out of the loop; the finally block then
                    // releases the lock and closes the stream.
                    return if (baos.size() > 0) {
                        baos.toString(encoding)
                    } else null
                }
            } while (true)
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w(e)
            }
            return null
        } finally {
            lock.unlock()
            closeCloseable(`is`)
        }
    }

    /**
     * Synchronizing on the map means two threads that ask for a new path at the same moment get
     * the same lock object, not two competing ones.
     */
    private fun getLock(path: String): Lock {
        synchronized(LOCK_MAP) {
            var lock: Lock? = LOCK_MAP[path]
            if (null == lock) {
                lock = ReentrantLock()
                LOCK_MAP[path] = lock
            }
            return lock
        }
    }

    /**
     * With append false, any existing file is deleted and an empty one created. With append true,
     * an existing file is kept. Missing parent directories are created. The File is returned even
     * if creation failed, because that error is only logged.
     */
    @JvmOverloads
    fun createNewFile(path: String?, append: Boolean = false): File {
        val file = File(path)
        if (!append && file.exists()) {
            file.delete()
        }
        if (!file.exists()) {
            try {
                val dir = file.parentFile
                if (dir != null && !dir.exists()) {
                    dir.mkdirs()
                }
                file.createNewFile()
            } catch (e: Exception) {
                L.w(e)
            }

        }
        return file
    }

    /** 获取还可存放文件的空间大小(字节)  */
    fun getAvailableSpaceSize(path: String?): Long {
        var availableSpace: Long = 0
        try {
            // StatFs throws for a path it cannot stat, and this block turns that into -1. Worked
            // example: 1,000 available blocks of 4,096 bytes give 4,096,000. API 18 and later use
            // the Long getters; older releases widen the Int getters to Long before multiplying.
            val stat = StatFs(path)
            availableSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stat.availableBlocksLong * stat.blockSizeLong
            } else {
                @Suppress("DEPRECATION")
                stat.availableBlocks.toLong() * stat.blockSize.toLong()
            }
        } catch (e: Exception) {
            L.e(e)
            availableSpace = -1
        }

        return availableSpace
    }

    /** 获取整个文件系统的大小(字节)  */
    fun getTotalSpaceSize(path: String?): Long {
        var totalSpace: Long = 0
        try {
            val stat = StatFs(path)
            // Same as getAvailableSpaceSize but counts all blocks, so the result is the size of
            // the whole file system, or -1 on failure.
            totalSpace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stat.blockCountLong * stat.blockSizeLong
            } else {
                @Suppress("DEPRECATION")
                stat.blockCount.toLong() * stat.blockSize.toLong()
            }
        } catch (e: Exception) {
            L.e(e)
            totalSpace = -1
        }

        return totalSpace
    }

    /** 判断外部存储是否有空间来放下指定大小的文件(字节)  */
    fun isEnoughForFile(fileSize: Long): Boolean {
        try {
            val externalStorageDir = Environment.getExternalStorageDirectory()
            // Measures the root of external storage. A -1 failure result compares below any
            // non-negative fileSize, so the answer is then false.
            return getAvailableSpaceSize(externalStorageDir.absolutePath) >= fileSize
        } catch (e: Exception) {
            L.e(e)
        }

        return false
    }

    /** 判断某路径是否有空间来放下指定大小的文件(字节)  */
    fun isEnoughForFile(path: String?, fileSize: Long): Boolean {
        try {
            // getAvailableSpaceSize catches its own exceptions and returns -1, so for a bad path
            // this comparison gives false for any non-negative size.
            return getAvailableSpaceSize(path) >= fileSize
        } catch (e: Exception) {
            L.e(e)
        }

        return false
    }

    /**
     * 读取assets文件内容
     */
    fun readFromAssets(context: Context, fileName: String?): String {
        var reader: BufferedReader? = null
        return try {
            val `is` = context.getResources().getAssets().open(fileName!!)
            reader = BufferedReader(InputStreamReader(`is`))
            val sb = StringBuilder()
            while (true) {
                val line = reader.readLine() ?: break
                sb.append(line)
            }
            sb.toString()
        } catch (e: Exception) {
            L.w(e)
            ""
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                L.w(e)
            }

        }
    }

    /**
     * A null argument is ignored. An IOException from close is swallowed and only logged when
     * L.isDebug() is true.
     */
    fun closeCloseable(obj: Closeable?) {
        if (obj != null) {
            try {
                obj.close()
            } catch (e: IOException) {
                if (L.isDebug()) {
                    L.w(e)
                }
            }

        }
    }

    /**
     * Works depth first. Children are removed before the final delete, so a directory is already
     * empty when its own delete runs. A null listing, as for an unreadable directory, counts as
     * having no children.
     */
    private fun deleteFile(file: File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val files = file.listFiles()
                val count = files?.size ?: 0
                for (i in 0 until count) {
                    val f = files!![i]
                    deleteFile(f)
                }
            }
            file.delete()
        }
    }

    /**
     * Deletes a directory's children recursively and stops at the first child that fails. It
     * returns the result of the last deletion tried. The directory itself is deleted only when it
     * was empty on entry; a directory that had children stays in place. A path that does not exist
     * returns false.
     */
    fun deleteFiles(file: File): Boolean {
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files == null || files.size == 0) {
                return file.delete()
            }
            var result = true
            for (childFile in files) {
                result = deleteFiles(childFile)
                if (!result) {
                    break
                }
            }
            return result
        }
        return if (file.exists() && file.isFile) {
            file.delete()
        } else false
    }

    @JvmStatic
    fun deleteFile(path: String?) {
        try {
            deleteFile(File(path))
        } catch (e: Exception) {
            L.w(e)
        }

    }

    // 删除文件和所在文件夹
    fun deleteDirectory(file: File?): Boolean {
        // Returns only whether the top-level delete succeeded; the results for nested files and
        // folders are ignored. Because the children are handled first, the top-level delete
        // succeeds only once they are all gone.
        var flag = false
        //获取文件列表
        var files: Array<File>? = null
        try {
            if (null != file && file.exists()) {
                if (file.isDirectory) {
                    files = file.listFiles()
                    if (null != files) {
                        for (f in files!!) {
                            if (f.isDirectory) {
                                deleteDirectory(f)
                            } else {
                                // 标记文件 将被删除
                                f.delete()
                            }
                        }
                    }
                }
                // 删除空文件夹 for 循环已经把上面的若干文件夹里面的文件删除了
                flag = file.delete()
            }
        } catch (e: Exception) {
            L.w(e)
        }

        return flag
    }

    @JvmOverloads
    fun deleteFilesRecursively(dir: File, includingSelf: Boolean, modifyTimeOut: Long = 0): Long {
        var bytes: Long = 0
        if (dir.exists()) {
            val files = dir.listFiles()
            if (null != files) {
                for (file in files) {
                    if (file.isDirectory) {
                        bytes += deleteFilesRecursively(file, true, modifyTimeOut)
                    } else {
                        val needDelete = modifyTimeOut == 0L || System.currentTimeMillis() - file.lastModified() > modifyTimeOut
                        if (needDelete) {
                            // The length is read before the delete, so the byte count includes the
                            // file even if its delete then fails.
                            bytes += file.length()
                            file.delete()
                        }
                    }
                }
            }
        }
        if (includingSelf) {
            dir.delete()
        }
        return bytes
    }

    /**
     * A null or empty string gives false without building a File.
     */
    fun isFileExists(strFile: String?): Boolean {
        var exist = false
        if (!TextUtils.isEmpty(strFile)) {
            try {
                val file = File(strFile)
                exist = file.exists()
            } catch (e: Exception) {
                L.w(e)
            }

        }
        return exist
    }

    fun isFileExists(file: File?): Boolean {
        if (file != null) {
            try {
                return file.exists()
            } catch (e: Exception) {
                L.w(e)
            }

        }
        return false
    }

    /**
     * Uses the largest unit the value reaches, with one decimal place. For example, 1536 gives
     * "1.5K", 1048576 gives "1.0M" and 1023 gives "1023B". DecimalFormat uses the default locale's
     * decimal separator, so some locales show a comma.
     */
    fun formatSizeInByte(sizeInByte: Long): String {
        return if (sizeInByte >= ONE_GIGABYTE) {
            ONE_DECIMAL_POINT_DF.format(sizeInByte.toDouble() / ONE_GIGABYTE) + "G"
        } else if (sizeInByte >= ONE_MEGABYTE) {
            ONE_DECIMAL_POINT_DF.format(sizeInByte.toDouble() / ONE_MEGABYTE) + "M"
        } else if (sizeInByte >= ONE_KILOBYTE) {
            ONE_DECIMAL_POINT_DF.format(sizeInByte.toDouble() / ONE_KILOBYTE) + "K"
        } else {
            sizeInByte.toString() + "B"
        }
    }

    /**
     * Does nothing when the source is missing; whether renameTo succeeded is not reported.
     */
    fun rename(oldPath: String?, newPath: String?) {
        val srcFile = File(oldPath)
        val dstFile = File(newPath)
        if (srcFile.exists()) {
            srcFile.renameTo(dstFile)
        }
    }

    /**
     * Copies only when the source is a regular file. FileOutputStream truncates an existing
     * destination, and the destination's parent directory must already exist.
     */
    fun copyFile(srcPath: String?, destPath: String?) {
        val oldFile = File(srcPath)
        if (oldFile.isFile) {
            var inStream: FileInputStream? = null
            var fs: FileOutputStream? = null
            val newFile = File(destPath)
            try {
                inStream = FileInputStream(oldFile)
                fs = FileOutputStream(newFile)
                val buffer = ByteArray(2048)
                var length: Int
                while (true) {
                    length = inStream.read(buffer)
                    if (length == -1) {
                        break
                    }
                    fs.write(buffer, 0, length)
                }
            } catch (e: Exception) {
                if (L.isDebug()) {
                    L.w(e)
                }
                // Deletes a partly written destination so that a failed copy leaves no truncated
                // file.
                if (newFile.exists()) {
                    newFile.delete()
                }
            } finally {
                closeCloseable(inStream)
                closeCloseable(fs)
            }
        }
    }

    /**
     * 复制文件夹
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    fun copyFolder(oldPath: String, newPath: String): Boolean {
        // Creates the target folder if needed and then copies the tree recursively. If the source
        // is not a listable directory, list() returns null, indexing it throws, and the catch
        // returns false. A failed copy inside a subfolder does not change the true returned for
        // the parent.
        try {
            val newFile = File(newPath)
            if (!newFile.exists() && !newFile.mkdirs()) {
                return false
            } //如果文件夹不存在  则建立新文件夹
            val file = File(oldPath)
            val files = file.list()
            var temp: File? = null
            for (i in files.indices) {
                // The check avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = File(oldPath + files[i])
                } else {
                    temp = File(oldPath + File.separator + files[i])
                }

                if (temp.isDirectory) {   //如果是子文件夹
                    copyFolder(oldPath + "/" + files[i], newPath + "/" + files[i])
                } else if (temp.exists() && temp.isFile && temp.canRead()) {
                    val `in` = FileInputStream(temp)
                    val output = FileOutputStream(newPath + "/" + temp.name)
                    val b = ByteArray(1024)
                    while (true) {
                        val length = `in`.read(b)
                        if (length == -1) {
                            break
                        }
                        output.write(b, 0, length)
                    }
                    `in`.close()
                    output.flush()
                    output.close()
                }
            }
            return true
        } catch (e: Exception) {
            L.w(e)
            return false
        }

    }


    /**
     * Returns false for null paths or a missing source, and when the destination exists and forced
     * is false. With forced true, an existing destination is truncated and overwritten. Parent
     * directories are created only when the destination does not exist yet.
     */
    fun copyFile(srcFilePath: String?, dstFilePath: String?, forced: Boolean): Boolean {
        if (srcFilePath == null || dstFilePath == null) {
            return false
        }

        val file = File(srcFilePath)
        if (!file.exists()) {
            return false
        }

        try {
            var dstFile = File(dstFilePath)
            if (!forced && dstFile.exists()) {
                return false
            }
            if (!dstFile.exists()) {
                val dir = dstFile.parentFile
                dir.mkdirs()
                if (!dstFile.createNewFile()) {
                    return false
                }
            }

            var fs = FileInputStream(file)
            var fdst = FileOutputStream(dstFile)
            var bufPte = ByteArray(BUFFER_SIZE)
            var len  : Int = 0
            while (true) {
                len = fs.read(bufPte)
                if (len <= 0) {
                    break
                }
                fdst.write(bufPte, 0, len)
            }
            fs.close()
            fdst.close()
            return true
        } catch (e: Exception) {
            L.w(e)
            return false
        }

    }

    @Throws(IOException::class)
    fun copyFile(inputStream: InputStream?, dstFilePath: String?, forceOverride: Boolean): File? {
        if (inputStream == null || dstFilePath == null) return null
        val file = File(dstFilePath)
        if (!forceOverride && file.exists()) return null
        if (!file.exists()) {
            file.parentFile.mkdirs()
            if (!file.createNewFile()) return null
        }
        val buffer = ByteArray(BUFFER_SIZE)
        val os = FileOutputStream(file)
        var len : Int = 0
        while (true) {
            len = inputStream.read(buffer)
            if (len <= 0) {
                break
            }
            os.write(buffer, 0, len)
        }
        inputStream.close()
        os.close()
        return file
    }

    /**
     * Uses the same existence rules as the path-based copyFile and writes the whole array in one
     * call; an empty array produces an empty file.
     */
    fun copyFile(srcFileBytes: ByteArray?, dstFilePath: String?, forced: Boolean): Boolean {
        if (srcFileBytes == null || dstFilePath == null) {
            return false
        }

        try {
            var dstFile = File(dstFilePath)
            if (!forced && dstFile.exists()) {
                return false
            }

            if (!dstFile.exists()) {
                val dir = dstFile.parentFile
                dir.mkdirs()
                if (!dstFile.createNewFile()) {
                    return false
                }
            }

            val fos = FileOutputStream(dstFile)
            fos.write(srcFileBytes)
            fos.close()
            return true
        } catch (e: Exception) {
            L.w(e)
            return false
        }

    }

    /**
     * 获取SDCard剩余空间，内部存储和外部存储的和
     */
    fun getTotalAvailStorageSizeInKiloBytes(): Long {
        return getAvailInternalStorageSizeInKiloBytes() + getAvailExternalStorageSizeInKiloBytes()
    }

    fun getAvailExternalStorageSizeInKiloBytes(): Long {
        var storageState: String
        try {
            storageState = Environment.getExternalStorageState()
        } catch (e: Exception) {
            return 0
        }

        // Read-only external storage is accepted here, unlike in isSDCardMounted, because only
        // free space is being measured.
        if (Environment.MEDIA_MOUNTED == storageState || Environment.MEDIA_MOUNTED_READ_ONLY == storageState) {
            try {
                val file = Environment.getExternalStorageDirectory()
                val availsize = getAvailableSpaceSize(file.path)
                // A -1 error result or zero free space maps to 0. Otherwise bytes are divided by
                // 1024 and rounded down, so 5,243,000 bytes become 5120.
                if (availsize > 0) {
                    return availsize / 1024
                }
            } catch (e: Exception) {
                if (L.isDebug()) {
                    L.w(e)
                }
            }

        }
        return 0
    }

    fun getAvailInternalStorageSizeInKiloBytes(): Long {
        try {
            val file = Environment.getDataDirectory()
            val availsize = getAvailableSpaceSize(file.path)
            if (availsize > 0) {
                return availsize / 1024
            }
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w(e)
            }
        }

        return 0
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount and any exception both give false.
     */
    fun isSDCardMounted(): Boolean {
        var mounted = false
        try {
            mounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        } catch (e: Exception) {
        }
        return mounted
    }

    /**
     * Gives the same answer as isSDCardMounted; getExternalCacheDir and getExternalFilesDir use
     * this one.
     */
    fun isSDCardMouted(): Boolean {
        var storageState: String
        try {
            storageState = Environment.getExternalStorageState()
        } catch (e: Exception) {
            return false
        }

        return Environment.MEDIA_MOUNTED == storageState
    }

    fun getTotalRamInKiloBytes(): Int {
        var reader: BufferedReader? = null
        var result = 0
        try {
            // The first line of /proc/meminfo reads like "MemTotal: 3875328 kB". Splitting on
            // whitespace puts the number at index 1, so 3875328 is returned. Any parse or read
            // failure leaves 0.
            reader = BufferedReader(InputStreamReader(FileInputStream("/proc/meminfo")))
            val ramInfo = reader.readLine()
            if (!TextUtils.isEmpty(ramInfo)) {
                val memInfo = ramInfo.split("\\s+".toRegex()).toTypedArray()
                result = Integer.parseInt(memInfo[1])
            }
        } catch (e: Exception) {
            if (L.isDebug()) {
                L.w(e)
            }
        } finally {
            closeCloseable(reader)
        }
        return result
    }

    /**
     * 生成拍照用的临时文件 Uri
     */
    fun getTakePhotoFileUri(context: Context): Uri {
        // The file itself is not created; the millisecond timestamp in "tmp_<millis>.jpg" keeps
        // names apart between calls.
        val path = createTmpSubFolder(context, "image").getAbsolutePath()
        return Uri.fromFile(File(path + File.separator + "tmp_" + System.currentTimeMillis() + ".jpg"))
    }

    /**
     * A URI with no scheme or the file scheme yields its path component. A content URI is resolved
     * through the DATA column of the first row of a ContentResolver query. Any other scheme, or an
     * empty cursor, gives null.
     */
    fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null)
            data = uri.path
        else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.getContentResolver().query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    /**
     * Every failure leads to null: a null URI, a null cursor, a missing DATA column, or an empty
     * cursor where getString throws. The cursor is closed in finally whenever one was obtained.
     */
    fun getFilePathFromMediaUri(context: Context, contentUri: Uri?): String? {
        var ret: String? = null
        var res: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            res = context.getContentResolver().query(contentUri!!, proj, null, null, null)
            val column_index = res!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            res.moveToFirst()
            ret = res.getString(column_index)
        } catch (e: Exception) {
            L.w(e)
        } finally {
            res?.close()
        }

        return ret
    }

    /**
     * Returns null when external storage is not MEDIA_MOUNTED. If the system gives no cache
     * directory, a fixed path built from the package name is created instead. null also comes back
     * if that folder still does not exist.
     */
    fun getExternalCacheDir(ctx: Context): File? {
        if (!isSDCardMouted()) {
            return null
        }
        var dir: File? = ctx.externalCacheDir
        if (dir == null) {
            dir = File("/sdcard/Android/data/" + ctx.packageName + "/cache/")
            dir.mkdirs()
        }
        return if (dir.exists()) dir else null
    }

    fun getExternalFilesDir(ctx: Context, typeString: String): File? {
        if (!isSDCardMouted()) {
            return null
        }
        // Same fallback as getExternalCacheDir, with typeString added as a subfolder under files.
        var dir: File? = ctx.getExternalFilesDir(typeString)
        if (dir == null) {
            dir = File("/sdcard/Android/data/" + ctx.packageName + "/files/" + typeString)
            dir.mkdirs()
        }
        return if (dir.exists()) dir else null
    }

    /**
     * The first call picks the external Downloads files directory, or internal files/cache when
     * that is null, and caches <base>/images. Later calls return the cached File even if storage
     * state has changed. mkdirs runs on each call, which recreates the folder if it was deleted in
     * the meantime.
     */
    fun getImageFilesDir(ctx: Context): File? {
        if (IMAGE_CACHE_DIR == null) {
            var baseDir: File?
            baseDir = getExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS)
            if (baseDir == null) {
                baseDir = File(ctx.getFilesDir(), "cache")
            }

            baseDir!!.mkdirs()

            IMAGE_CACHE_DIR = File(baseDir, "images")
        }

        IMAGE_CACHE_DIR!!.mkdirs()

        return IMAGE_CACHE_DIR
    }

    /**
     * Same procedure as getImageFilesDir, but the subfolder is named "apk" and the File is cached
     * in APK_CACHE_DIR.
     */
    fun getApkFilesDir(ctx: Context): File? {
        if (APK_CACHE_DIR == null) {
            var baseDir: File?
            baseDir = getExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS)
            if (baseDir == null) {
                baseDir = File(ctx.getFilesDir(), "cache")
            }
            baseDir!!.mkdirs()
            APK_CACHE_DIR = File(baseDir, "apk")
        }

        APK_CACHE_DIR!!.mkdirs()

        return APK_CACHE_DIR
    }

    /**
     * True only for a URI with the file scheme whose path, once any prefix equal to
     * FILE_URI_SUFFIX is removed, names an existing file or directory.
     */
    fun isFileUriAvailable(uri: Uri?): Boolean {
        if (uri == null) return false
        if (ContentResolver.SCHEME_FILE != uri.scheme) return false
        val path = uri.path!!.replace(FILE_URI_SUFFIX, "")
        return File(path).exists()
    }

    /**
     * 获取base64格式的文件内容
     */
    fun encodeBase64File(path: String?): String {
        val file = File(path)
        var inputFile: FileInputStream? = null
        try {
            inputFile = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            inputFile.close()
            return Base64.encodeToString(buffer, Base64.DEFAULT)
        } catch (e: Exception) {
            L.w(e)
            if (inputFile != null) {
                try {
                    inputFile.close()
                } catch (ex: IOException) {
                    L.w(ex)
                }

            }
        }

        return ""
    }

    fun getFileName(pathAndName : String) : String?{
        var start  : Int
        var end : Int
        try {
            // Worked cases: "/a/b/photo.jpg" gives "photo". "/a.b/file" has its last dot before
            // the last slash, so the text after the slash, "file", is returned. "name.txt" has no
            // slash and "/dir/file" has no dot; both give null.
            start = pathAndName.lastIndexOf("/");
            end = pathAndName.lastIndexOf(".");
            if (start != -1 && end != -1) {
                return if (start < end) {
                    pathAndName.substring(start + 1, end);//文件名
                }else {
                    pathAndName.substring(start + 1)
                }
            }
        }catch (e : Exception){
            L.w(e)
        }
        return null;
    }

    /**
     * A null argument gives 0. A plain file gives its own length. A directory gives the sum of its
     * files' lengths at every depth; folders that cannot be listed add nothing.
     */
    fun getFolderSize(directory : File?) : Long{
        var size: Long = 0
        if (directory ==  null) return size
        if (directory.isFile) return directory.length()
        var files = directory!!.listFiles()
        if (files != null) {
            for (file in files) {
                size += if (file.isFile()) file.length() else getFolderSize(file)
            }
        }
        return size
    }
}
