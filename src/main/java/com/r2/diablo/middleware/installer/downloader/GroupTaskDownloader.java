/*
 * Each startParallelDownload call makes a Group that holds the group's counters and listener,
 * stores it under the caller's task id, and starts one library task per file. The library's
 * per-file callbacks then update that Group. A Group ends at most once: the last completion, a
 * failure or a cancel, whichever first sets ended under the Group's lock, makes the only terminal
 * callback, and later events are dropped. groups holds only Groups that haven't ended. groupFiles
 * keeps each group's temp files until deleteQueueDownloadFile, so cleanup still works after the
 * end.
 */
package com.r2.diablo.middleware.installer.downloader;

import com.r2.diablo.base.downloader.DownloadUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.uc.downloadlib.IUCDownloadManager;
import cn.uc.downloadlib.listener.ITaskStateEvent;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;

/**
 * Downloads a group of files at once through the download library and reports the group, keyed
 * by its task id, to the listener set when it started: progress is the sum of the bytes received,
 * it completes once every file is whole, and it fails or is canceled as a whole. Each file is
 * written to "<name>_temp" and renamed when complete.
 */
public class GroupTaskDownloader {
    /**
     * Read only when a group starts. Each Group keeps the listener it started with, so a later
     * change doesn't reach running groups. It must be set before the first start, since onStarted
     * is called on it.
     */
    private GroupTaskDownloadCallBack listener;
    /**
     * Only groups that haven't ended, keyed by the caller's task id; an entry is removed on
     * completion, failure or cancel.
     */
    private final Map<Integer, Group> groups = new ConcurrentHashMap<>();
    /**
     * Temp files of each group, kept after the group ends until deleteQueueDownloadFile removes
     * them.
     */
    private final Map<Integer, List<File>> groupFiles = new ConcurrentHashMap<>();

    private static final class Group {
        final String key;
        final GroupTaskDownloadCallBack listener;
        /**
         * Latest downloaded bytes per library task id, overwritten on each progress event, so
         * sum() is the group's current total.
         */
        final Map<Long, Long> received = new ConcurrentHashMap<>();
        /**
         * Ids of the tasks that were created; stop() stops and releases each of them.
         */
        final List<Long> taskIds = new CopyOnWriteArrayList<>();
        /**
         * Files still to complete; decremented, together with the check of ended, under the
         * Group's monitor.
         */
        int left;
        /**
         * Set once, under the monitor, by the first terminal event; it blocks every later end
         * callback.
         */
        boolean ended;

        Group(int taskId, GroupTaskDownloadCallBack listener) {
            this.key = String.valueOf(taskId);
            this.listener = listener;
        }

        /**
         * Example: tasks at 300 and 500 bytes give 800.
         */
        long sum() {
            long sum = 0;
            for (long bytes : received.values()) sum += bytes;
            return sum;
        }
    }

    public void setExternalListenerCallBack(GroupTaskDownloadCallBack listener) {
        this.listener = listener;
    }

    public void startParallelDownload(final int taskId, String[] dirs, String[] urls, String[] names, int priority) {
        final IUCDownloadManager manager = DownloadUtil.getDownloader(null);
        final Group group = new Group(taskId, listener);
        final List<File> files = new CopyOnWriteArrayList<>();
        // Counts every non-null url up front, so left is final before any task can complete.
        for (String url : urls) {
            if (url != null) group.left++;
        }
        // Registered before any task starts, so suspendQueueDownload and the callbacks find the
        // group.
        groups.put(taskId, group);
        groupFiles.put(taskId, files);
        group.listener.onStarted();
        for (int i = 0; i < urls.length && urls[i] != null; i++) {
            final File target = new File(dirs[i], names[i]);
            final File temp = new File(dirs[i], names[i] + "_temp");
            // The temp file shares the target's directory, so one mkdirs serves both and the final
            // renameTo stays in that directory.
            target.getParentFile().mkdirs();
            // Drops any leftover temp file, so the new task writes a fresh one.
            temp.delete();
            // Recorded before the task starts, so deleteQueueDownloadFile can remove the file
            // whatever happens next.
            files.add(temp);
            // Filled in by createTask. The callbacks below read it, so they rely on createTask
            // having set it before the first event.
            final GetTaskId id = new GetTaskId();
            TaskParam param = new TaskParam();
            param.mCreateMode = Constant.CreateTaskMode.NEW_TASK.ordinal();
            // The directory of the temp file with a trailing '/', and its name as a separate
            // field.
            param.mFilePath = temp.getParent() + "/";
            param.mFileName = temp.getName();
            param.mUrl = urls[i];
            param.mTaskStateEvent = new ITaskStateEvent() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onReceiveFileLength(long length, long total) {
                }

                @Override
                public void onProgressUpdate(long downloaded, long length, long costTs) {
                    // Example: file A reports 300, then file B reports 500, so onProgress gets
                    // 800. A's next report of 400 replaces its 300, giving 900.
                    group.received.put(id.getTaskId(), downloaded);
                    group.listener.onProgress(group.sum());
                }

                @Override
                public void onComplete(long length, long total, long costTs) {
                    // The task is released before the rename; a failed rename fails the whole
                    // group with -10001.
                    manager.releaseTask(id.getTaskId());
                    if (!temp.renameTo(target)) {
                        fail(taskId, group, -10001, "complete rename fail");
                        return;
                    }
                    // Example with left 3: the first two completions leave 2 and 1 and return, and
                    // the third reaches 0 and is the only one to call onCompleted. ended also
                    // drops a completion that arrives after a failure or cancel.
                    synchronized (group) {
                        if (group.ended || --group.left > 0) return;
                        group.ended = true;
                    }
                    // Done outside the lock; only the thread that set ended gets here.
                    groups.remove(taskId);
                    group.listener.onCompleted(group.key);
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onError(long length, Throwable e, int retryCount) {
                    TaskInfo info = new TaskInfo();
                    // Uses the task's own error code when its info can be read, otherwise the
                    // getTaskInfo result itself.
                    int result = manager.getTaskInfo(id.getTaskId(), info);
                    manager.releaseTask(id.getTaskId());
                    fail(taskId, group, result == IUCDownloadManager.SUCCESS ? info.mErrorCode : result, String.valueOf(e));
                }

                @Override
                public void onRetry(int count, int retryCount) {
                }
            };
            // A createTask failure skips startTask. Either failure fails the group, which stops
            // the tasks already started.
            int result = manager.createTask(param, id);
            if (result == IUCDownloadManager.SUCCESS) {
                group.taskIds.add(id.getTaskId());
                result = manager.startTask(id.getTaskId());
            }
            if (result != IUCDownloadManager.SUCCESS) {
                fail(taskId, group, result, "start download task error");
                return;
            }
        }
    }

    /**
     * Ends the group once: it returns if the group already ended, otherwise it removes the group,
     * stops all its tasks and reports the error under the group's key.
     */
    private void fail(int taskId, Group group, int code, String reason) {
        synchronized (group) {
            if (group.ended) return;
            group.ended = true;
        }
        groups.remove(taskId);
        stop(group);
        group.listener.onError(group.key, code, reason);
    }

    private void stop(Group group) {
        IUCDownloadManager manager = DownloadUtil.getDownloader(null);
        for (long id : group.taskIds) {
            manager.stopTask(id);
            manager.releaseTask(id);
        }
    }

    /**
     * Cancels a running group. A group missing from groups, or one that ended meanwhile, gets no
     * callback. Temp files stay until deleteQueueDownloadFile.
     */
    public void suspendQueueDownload(int taskId) {
        Group group = groups.remove(taskId);
        if (group == null) return;
        synchronized (group) {
            if (group.ended) return;
            group.ended = true;
        }
        stop(group);
        group.listener.onCanceled(group.key);
    }

    /**
     * Deletes the group's temp files and forgets them. Completed files were renamed away from
     * their temp paths, so only unfinished ones are removed. A second call does nothing.
     */
    public void deleteQueueDownloadFile(int taskId) {
        List<File> files = groupFiles.remove(taskId);
        if (files == null) return;
        for (File file : files) file.delete();
    }

    /**
     * Groups started and not yet ended.
     */
    public int runningParallelCount() {
        return groups.size();
    }
}
