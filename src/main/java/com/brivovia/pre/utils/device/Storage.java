/*
 * Resolves the app's private directories from the application context and measures free and total
 * space with StatFs. Byte counts become megabytes by dividing by 1024 twice, and the threshold
 * checks compare against those megabyte figures. Both byte calculations pick the int or long
 * StatFs accessors by platform level.
 */
package com.brivovia.pre.utils.device;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.brivovia.pre.utils.base.AppContextHelper;

@SuppressWarnings("deprecation")
public class Storage {

    public static final int INTERNAL = 1;
    public static final int SDCARD = 2;

    /**
     * Parent of the files directory, that is, the app's data directory. PathUtil and the install
     * ID fallback build their paths on it.
     */
    public static String getDataPath() {
        return AppContextHelper.appContext().getFilesDir().getParent();
    }

    public static String getFileDir() {
        return AppContextHelper.appContext().getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir() {
        return AppContextHelper.appContext().getCacheDir().getAbsolutePath();
    }

    /**
     * freeSpace is in megabytes and the comparison is strict, so exactly 100.0 MB left against 100
     * returns false.
     */
    public static boolean internalEnough(int freeSpace) {
        return internalLeftSpace() > freeSpace;
    }

    /**
     * Measures the same files directory as internalLeftSpace, so both checks agree for the same
     * threshold.
     */
    public static boolean isAppDataDirLeftSpaceEnough(int freeSpace) {
        return getDataDirLeftSpace() > freeSpace;
    }

    public static double getDataDirLeftSpace() {
        return getAvailableSpace(getFileDir());
    }

    private static double getAvailableSpace(String path) {
        long availBytes = calcAvailableSpaceByte(path);
        return availBytes / 1024.0 / 1024.0;
    }

    /**
     * Measures the platform's data directory from Environment rather than the app's files
     * directory.
     */
    public static double internalTotalSpaceMb() {
        String internalDataPath = Environment.getDataDirectory().getAbsolutePath();
        return calcTotalSpaceMb(internalDataPath);
    }

    public static double internalLeftSpace() {
        return calcAvailableSpaceMb(getFileDir());
    }

    @Deprecated
    private static boolean isSDCardMouted() {
        String sdCardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)
                && Environment.getExternalStorageDirectory().canWrite()) {
            return true;
        }

        return false;
    }

    @Deprecated
    public static String getSDCardPath() {
        if (isSDCardMouted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return "";
    }

    @SuppressLint("NewApi")
    public static long calcAvailableSpaceByte(String path) {
        StatFs statfs = new StatFs(path);
        //存储块大小
        long blockSize = 0;
        //可用块数量
        long blockAvailable = 0;
        // Before JELLY_BEAN_MR2 only the int getters exist; from that level on, the long ones are
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statfs.getBlockSize();
            blockAvailable = statfs.getAvailableBlocks();
        } else {
            blockSize = statfs.getBlockSizeLong();
            blockAvailable = statfs.getAvailableBlocksLong();
        }
        // Both factors are long, so the product cannot overflow int. For example, 4096-byte blocks
        // times 1,000,000 available blocks give 4,096,000,000 bytes, which is 3906.25 MB.
        return (long) blockSize * blockAvailable;
    }

    public static double calcAvailableSpaceMb(String path) {
        long availBytes = calcAvailableSpaceByte(path);
        return availBytes / 1024.0 / 1024.0;
    }

    /**
     * Counts every block of the file system, reserved ones included, unlike the available count
     * used above.
     */
    private static long calcTotalSpaceByte(String path) {
        StatFs statfs = new StatFs(path);
        long blockSize = 0;
        //总块
        long blockTotals = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statfs.getBlockSize();
            blockTotals = statfs.getBlockCount();
        } else {
            blockSize = statfs.getBlockSizeLong();
            blockTotals = statfs.getBlockCountLong();
        }

        return (long) blockTotals * blockSize;
    }

    public static double calcTotalSpaceMb(String path) {
        long availBytes = calcTotalSpaceByte(path);
        return availBytes / 1024.0 / 1024.0;
    }
}
