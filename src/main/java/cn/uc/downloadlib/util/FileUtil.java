/*
 * Pre-sizes the destination file through RandomAccessFile in read-write mode, which creates the
 * file if it does not exist.
 */
package cn.uc.downloadlib.util;

import java.io.RandomAccessFile;

public class FileUtil {
    /** Sets the file to its final length; a length below 1 leaves it as it is. */
    public static void setFileSpace(String path, long length) {
        if (path == null || length <= 0) {
            return;
        }
        // Any failure, including a bad path or too little space, is swallowed, so callers cannot
        // tell whether the length was set.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(length);
        } catch (Exception ignored) {
            // the writes still grow the file
        }
    }
}
