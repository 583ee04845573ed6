/*
 * Helpers for free storage, total RAM, file extensions and raw-resource text. Each catches its own
 * exceptions, logs them, and returns a fallback of 0, -1, null or "". getAvailableSpaceSize
 * reports bytes from StatFs, and the KB wrappers divide by 1024. Streams are released in finally
 * blocks through closeCloseable.
 */
package com.r2.diablo.arch.library.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.r2.diablo.arch.library.base.log.L;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    public static void closeCloseable(Closeable closeable) {
        try {
            // The instanceof test is also false for null, so a stream that never opened is
            // skipped; a close failure is logged, not thrown.
            if (closeable instanceof Closeable) {
                (closeable).close();
            }
        } catch (IOException e) {
            L.w(e);
        }
    }

    /**
     * 获取外部总可用存储空间（SD卡，单位KB）
     */
    public static long getAvailExternalStorageSizeInKiloBytes() {
        String state;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            return 0;
        }
        // Only mounted or read-only mounted external storage is measured; any other state reports
        // 0.
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 0;
        }
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            long size = getAvailableSpaceSize(path);
            // Both the -1 failure value and an empty volume report 0; otherwise bytes become KB,
            // e.g. 5,242,880 bytes give 5120.
            if (size > 0) {
                return size / 1024;
            }
        } catch (Exception ex) {
            L.w(ex);
        }
        return 0;
    }

    /**
     * 获取内部总可用存储空间（Android分区，单位KB）
     */
    public static long getAvailInternalStorageSizeInKiloBytes() {
        try {
            String path = Environment.getDataDirectory().getPath();
            long size = getAvailableSpaceSize(path);
            if (size > 0) {
                return size / 1024;
            }
        } catch (Exception ex) {
            L.w(ex);
        }
        return 0;
    }

    /**
     * 获取有效存储空间（单位Byte）
     */
    public static long getAvailableSpaceSize(String path) {
        long s = -1;
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Available blocks times block size; before API 18 the int block count is cast to
                // long first, so 2,000,000 blocks of 4096 bytes give 8,192,000,000 rather than
                // overflowing int.
                s = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                s = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (Exception e) {
            L.e(e);
        }
        return s;
    }

    /**
     * 获取文件扩展名
     */
    public static String getFileExt(File file) {
        // Only names with exactly one dot yield an extension: "a.txt" gives "txt", while
        // "a.tar.gz" and "readme" give null.
        String[] groups = file.getName().split("\\.");
        if (groups.length == 2) {
            return groups[1];
        }
        return null;
    }

    public static int getTotalRamInKiloBytes() {
        BufferedReader br = null;
        try {
            int totalSize = 0;
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                // The first meminfo line is split on whitespace, e.g. "MemTotal: 3801588 kB", and
                // its second token is the total in KB.
                String[] res = line.split("\\s+");
                totalSize = Integer.parseInt(res[1]);// 获取的是KB
            }
            return totalSize;
        } catch (Exception e) {
            L.w(e);
        } finally {
            closeCloseable(br);
        }
        return 0;
    }

    public static long getTotalAvailStorageSizeInKiloBytes() {
        // Internal and external free space in KB; each part counts as 0 when it cannot be
        // measured.
        return getAvailInternalStorageSizeInKiloBytes() + getAvailExternalStorageSizeInKiloBytes();
    }

    @SuppressWarnings({"deprecation", "unused"})
    public static String readRawFile(Context context, int resId) {
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            // available() is taken as the resource size and filled by a single read; the bytes are
            // decoded with the platform default charset, and any failure returns "".
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String result = new String(buffer);
            return result;
        } catch (Throwable e) {
            L.w(e);
        } finally {
            closeCloseable(is);
        }
        return "";
    }
}
