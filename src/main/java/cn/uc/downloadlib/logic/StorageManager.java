/*
 * Checks free space before writing. The 4 MiB constant is a size that callers can pass in.
 */
package cn.uc.downloadlib.logic;

import java.io.File;

public class StorageManager {
    public static final long SPACE_CHECK_SIZE = 4 * 1024 * 1024;

    /** Whether the folder's file system has at least size bytes free. */
    public static boolean verifySpaceBeforeWritingToFile(String dir, long size) {
        // Uses the usable space of the file system that holds dir; a null dir always passes.
        return dir == null || new File(dir).getUsableSpace() >= size;
    }
}
