/*
 * Fans each task event out to listeners from one process-wide instance. targets builds a fresh
 * list for every event, with the task's own listener first and then the shared listeners in the
 * order they were added. Each dispatch method then calls the same callback on every entry in that
 * list.
 */
package cn.uc.downloadlib.listener;

import cn.uc.downloadlib.download.DownloadTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each task event to the task's own listener, then to the listeners of all tasks. */
public class GlobalDownloadListenerManager {
    private static final GlobalDownloadListenerManager INSTANCE = new GlobalDownloadListenerManager();
    /**
     * A copy-on-write list, so adding or removing on another thread never disturbs a dispatch that
     * is reading it. The same listener added twice is called twice per event.
     */
    private final List<ITaskStateEvent> mListeners = new CopyOnWriteArrayList<>();

    public static GlobalDownloadListenerManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ITaskStateEvent listener) {
        mListeners.add(listener);
    }

    public void removeListener(ITaskStateEvent listener) {
        mListeners.remove(listener);
    }

    /**
     * The list is rebuilt on every call, so a listener removed while an event is being delivered
     * can still get that event. A listener set on the task and also added here is called twice.
     */
    private List<ITaskStateEvent> targets(DownloadTask task) {
        List<ITaskStateEvent> list = new java.util.ArrayList<>();
        if (task.getTaskStateEvent() != null) {
            list.add(task.getTaskStateEvent());
        }
        list.addAll(mListeners);
        return list;
    }

    public void dispatchOnPrepare(DownloadTask task) {
        // An exception thrown by one listener ends the loop, and the listeners after it miss the
        // event.
        for (ITaskStateEvent l : targets(task)) {
            l.onPrepare();
        }
    }

    public void dispatchOnReceiveFileLength(DownloadTask task, long fileLength, long contentLength) {
        for (ITaskStateEvent l : targets(task)) {
            l.onReceiveFileLength(fileLength, contentLength);
        }
    }

    public void dispatchOnProgressUpdate(DownloadTask task, long received, long fileSize, long speed) {
        for (ITaskStateEvent l : targets(task)) {
            l.onProgressUpdate(received, fileSize, speed);
        }
    }

    public void dispatchOnComplete(DownloadTask task, long received, long time, long avgSpeed) {
        for (ITaskStateEvent l : targets(task)) {
            l.onComplete(received, time, avgSpeed);
        }
    }

    public void dispatchOnPause(DownloadTask task) {
        for (ITaskStateEvent l : targets(task)) {
            l.onPause();
        }
    }

    public void dispatchOnError(DownloadTask task, long retryCount, Throwable throwable, int code) {
        for (ITaskStateEvent l : targets(task)) {
            l.onError(retryCount, throwable, code);
        }
    }

    public void dispatchOnRetry(DownloadTask task, int retryCount, int responseCode) {
        for (ITaskStateEvent l : targets(task)) {
            l.onRetry(retryCount, responseCode);
        }
    }
}
