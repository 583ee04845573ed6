/*
 * Base Runnable for download work whose run does nothing here. submitTask hands a task to the
 * default download executor and returns its Future. cancel interrupts that Future if it is
 * unfinished, and notifyStop clears the volatile running flag for a work loop to poll.
 */
package cn.uc.downloadlib.download;

import android.util.Log;

import cn.uc.downloadlib.common.DownloadExecutor;
import cn.uc.downloadlib.common.Utility;

import java.net.HttpURLConnection;
import java.util.concurrent.Future;

public class BaseDownloadRunnable implements Runnable {
    public volatile boolean mIsRunning = true;
    public Future mFuture;
    public HttpURLConnection mHttpConn;
    public BaseDownloadRunnable() {
    }

    public static Future submitTask(Runnable task) {
        return DownloadExecutor.getDefaultExecutor().submit(task);
    }

    @Override
    public void run() {

    }

    public void cancel() {
        if (null != mFuture && !mFuture.isDone()) {
            Log.d("Download_TAG ", "DownloadRunnable cancel ");
            // Passing true interrupts the worker thread if it is already running, not just a task
            // still waiting in the queue.
            mFuture.cancel(true);
        }
    }

    public void notifyStop() {
        mIsRunning = false;
    }

    public void resetHttpConn() {
        Utility.resetHttpConn(mHttpConn);
    }

}
