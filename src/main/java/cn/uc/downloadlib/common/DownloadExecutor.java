/*
 * One cached thread pool shared by the reads of every task; it adds a thread when all are busy and
 * reuses idle ones.
 */
package cn.uc.downloadlib.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Threads that run the HTTP reads of all download tasks. */
public class DownloadExecutor {
    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool();

    public static ExecutorService getDefaultExecutor() {
        return DEFAULT;
    }
}
