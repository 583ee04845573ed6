package alnevik.afu.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

import alnevik.afu.core.log.AfuLog;

public class FileUtils {

    /**
     * Quietly closes a closeable resource (e.g. a stream or reader).
     *
     * @param closeable the resource to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        // Errors from close are logged, never thrown.
        try {
            if (closeable instanceof Closeable) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (Exception e) {
            AfuLog.warn(e);
        }
    }

    /**
     * Copies a file from one place to another.
     */
    public static void copyFile(File src, File dst) throws Exception {
        OutputStream out = null;
        InputStream in = null;

        try {
            // Clears whatever is at dst first, including a directory tree, so opening the output
            // stream doesn't fail on a directory.
            deleteRecursively(dst);

            // The output is opened before the input, so a missing src still leaves dst deleted and
            // recreated empty. The exception propagates after both streams are closed.
            out = new BufferedOutputStream(new FileOutputStream(dst));
            in = new BufferedInputStream(new FileInputStream(src));

            byte[] buffer = new byte[8192];
            int count = in.read(buffer);
            while (count != -1) {
                out.write(buffer, 0, count);
                count = in.read(buffer);
            }
            out.flush();
        } finally {
            // Either stream may still be null here if opening failed.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Recursively deletes a directory or a file.
     *
     * @param pathOrFile
     *            the file or directory to delete.
     * @return whether the deletion was completely successful or not.
     */
    public static boolean deleteRecursively(File pathOrFile) {
        // Children are deleted best-effort and their results are ignored. The return only says
        // whether the top path itself was removed, which fails while any child remains. Null or
        // missing paths give false.
        try {
            if (pathOrFile == null || !pathOrFile.exists()) return false;

            if (pathOrFile.isDirectory()) {
                File[] files = pathOrFile.listFiles();

                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }

            return pathOrFile.delete();
        } catch (Exception e) {
            AfuLog.warn(e);
        }

        return false;
    }

    /**
     * Recursively deletes a directory or a file.
     *
     * @param path
     *            the file or directory to delete.
     * @return whether the deletion was completely successful or not.
     */
    public static boolean deletePath(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Null is ignored; release errors are logged, not thrown.
     */
    public static void releaseLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (Exception e) {
                AfuLog.warn(e);
            }
        }
    }
}
