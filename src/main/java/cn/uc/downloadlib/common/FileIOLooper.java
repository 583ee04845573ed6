/*
 * Starts the shared HandlerThread on first use and hands out its looper; the method is
 * synchronized, so two callers never start two threads.
 */
package cn.uc.downloadlib.common;

import android.os.HandlerThread;
import android.os.Looper;

/** The shared looper on which the tasks' state changes and file writes run. */
public class FileIOLooper {
    private static HandlerThread sThread;

    public static synchronized Looper getFileIOLooper() {
        if (sThread == null) {
            sThread = new HandlerThread("download-file-io");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
