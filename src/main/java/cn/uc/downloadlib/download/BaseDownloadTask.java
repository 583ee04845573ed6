/*
 * Drives one download task by turning each lifecycle request and worker event into a Message. Each
 * Message has a fixed what code (1 create, 2 release, 3 start, 4 stop, 5 write, 6 progress, 7
 * complete, 8 error, 9 reset, 10 retry, 11 hijack) and is posted to a DownloadTaskHandler on a
 * file-IO looper. createTask must be called first because it builds mHandler. Until then, every
 * other request returns silently without posting anything. mOutTaskStatus records what the caller
 * last asked for (start or stop) at the moment the message is posted, before the handler runs it.
 */
package cn.uc.downloadlib.download;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import cn.uc.downloadlib.common.FileIOLooper;
import cn.uc.downloadlib.common.NGLog;
import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.downloadlib.strategy.IStrategy;

import java.lang.ref.WeakReference;

abstract public class BaseDownloadTask {

    public static final NGLog L = NGLog.createNGLog(BaseDownloadTask.class.getName());
    public static final String TAG = "Download_TAG ";
    /**
     * Only 0, 1 and 4 are used: mOutTaskStatus starts at 0, is set to 1 by the start and restart
     * methods, and is set to 4 by stopTask. mTaskStatus is never written in this class.
     */
    private final int STATUS_INIT = 0;
    private final int STATUS_START = 1;
    private final int STATUS_STOP = 4;
    public int mTaskStatus = STATUS_INIT;
    public int mOutTaskStatus = STATUS_INIT;
    /**
     * A weak reference, so holding the task does not keep the looper alive. If it is null or has
     * been cleared, createTask falls back to the shared file-IO looper.
     */
    public WeakReference<Looper> mFileIOLooperRef;
    public long mTaskId;
    public String mRequestUri;
    public String mDestFilePath;
    public ITaskStateEvent mTaskStateEvent;
    public Constant.ResourceType mUsingResType;
    public ServerResourceParam mCurServerResourceParam;
    public DownloadTaskHandler mHandler;
    public TaskParamExtra mDownloadExtraInfo;

    /**
     * The URL and resource type are copied out of the server parameter, so a null parameter throws
     * NullPointerException here.
     */
    public BaseDownloadTask(ServerResourceParam curServerResoruceParam, String destFilePath,
            TaskParamExtra extraInfo, ITaskStateEvent taskStateEvent) {
        this.mTaskStateEvent = taskStateEvent;
        mDownloadExtraInfo = extraInfo;
        mRequestUri = curServerResoruceParam.mUrl;
        mDestFilePath = destFilePath;
        setUsingResType(curServerResoruceParam.mResType);
        mCurServerResourceParam = curServerResoruceParam;
    }

    /**
     * This also drops a pending delayed start (code 3) and a delayed retry (code 10). Without it,
     * such a message can still fire after the task was meant to end.
     */
    public void clearAllMessage() {
        // message codes 1-11 are the ones sent by this class
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            mHandler.removeMessages(4);
            mHandler.removeMessages(5);
            mHandler.removeMessages(6);
            mHandler.removeMessages(7);
            mHandler.removeMessages(8);
            mHandler.removeMessages(9);
            mHandler.removeMessages(10);
            mHandler.removeMessages(11);
        }
    }

    /**
     * Each call replaces mHandler with a new handler. Messages already queued on the old handler
     * stay in the looper, and clearAllMessage can no longer reach them.
     */
    public synchronized void createTask() {
        L.d(TAG + "createTask.");
        Looper looper = null;
        if (mFileIOLooperRef != null) {
            looper = mFileIOLooperRef.get();
        }

        // If no looper was supplied, or the weak reference was cleared, the shared file-IO looper
        // is used.
        looper = looper == null ? FileIOLooper.getFileIOLooper() : looper;
        mHandler = new DownloadTaskHandler(looper, this);

        // Message.obtain reuses a pooled Message instead of allocating a new one for each request.
        Message message = Message.obtain();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    public String getDestFilePath() {
        return mDestFilePath;
    }

    public TaskParamExtra getTaskParamExtra() {
        return mDownloadExtraInfo;
    }

    public ITaskStateEvent getTaskStateEvent() {
        return mTaskStateEvent;
    }

    public Constant.ResourceType getUsingResType() {
        return mUsingResType;
    }

    public void setUsingResType(Constant.ResourceType type) {
        this.mUsingResType = type;
    }

    /**
     * The notify methods are not synchronized, unlike the lifecycle methods, and return silently
     * when createTask has not run yet.
     */
    public void notifyDownloadComplete() {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 7;
            mHandler.sendMessage(message);
        }
    }

    public void notifyHijackError() {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 11;
            mHandler.sendMessage(message);
        }
    }

    public void notifyDownloadError(Throwable throwable) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 8;
            message.obj = throwable;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The percentage travels in arg1 because arg1 is an int field and needs no boxing.
     */
    public void notifyProgressUpdate(int percentage) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 6;
            message.arg1 = percentage;
            mHandler.sendMessage(message);
        }
    }

    public void notifyWriteData() {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 5;
            mHandler.sendMessage(message);
        }
    }

    /**
     * The retry is posted to run after duration milliseconds. strategy may be null and travels in
     * obj.
     */
    public void notifyRetry(long duration, @Nullable IStrategy strategy) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 10;
            message.obj = strategy;
            mHandler.sendMessageDelayed(message, duration);
        }
    }

    public synchronized void releaseTask() {
        L.d(TAG + "releaseTask.");
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 2;
            mHandler.sendMessage(message);
        }
    }

    public synchronized void resetTask() {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 9;
            mHandler.sendMessage(message);
        }
    }

    /**
     * This uses the same code 3 as startTask but carries the strategy in obj. startTask leaves obj
     * null, so the message contents are the only difference between the two.
     */
    public synchronized void restartTask(IStrategy strategy) {
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = strategy;
            mHandler.sendMessage(message);
            mOutTaskStatus = STATUS_START;
        }
    }


    public synchronized void startTask() {
        L.d(TAG + "startTask.");
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 3;
            mHandler.sendMessage(message);
            mOutTaskStatus = STATUS_START;
        }
    }

    /**
     * The status becomes started immediately, even though the start message only runs after delay
     * milliseconds. A stopTask sent during the delay leaves that code-3 message queued unless
     * clearAllMessage removes it.
     */
    public synchronized void startTaskDelay(long delay) {
        L.d(TAG + "startTaskDelay.");
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 3;
            mHandler.sendMessageDelayed(message, delay);
            mOutTaskStatus = STATUS_START;
        }
    }

    public synchronized void stopTask() {
        L.d(TAG + "stopTask.");
        if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 4;
            mHandler.sendMessage(message);
            mOutTaskStatus = STATUS_STOP;
        }
    }

    /**
     * These are subclass hooks, and nothing in this class calls them.
     */
    public abstract void handleCreateTask();

    public abstract void tryStartDownload(IStrategy strategy);

    public abstract void handlePrepareTask(IStrategy strategy);

    public abstract void handleReleaseTask();

    public abstract void handleStopTask();

    public abstract void handleWriteData();

    public abstract void handleResetTask();

    public abstract void onProgressUpdate(int percentage);

    public abstract void onDownloadComplete();

    public abstract void onHijackError();

    public abstract void onDownloadThreadError(final Throwable throwable);
}
