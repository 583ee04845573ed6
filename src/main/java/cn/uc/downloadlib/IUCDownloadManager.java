/*
 * Entry points of the download manager: create, start, stop and release a task by id, read its
 * info and list all tasks, with each int result compared against SUCCESS.
 */
package cn.uc.downloadlib;

import cn.uc.downloadlib.download.DownloadTask;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;

import java.util.List;

/**
 * The download manager seen by callers. Methods that return int answer 10000 on success, another
 * code otherwise.
 */
public interface IUCDownloadManager {
    int SUCCESS = 10000;

    int createTask(TaskParam param, GetTaskId taskId);

    int startTask(long taskId);

    int stopTask(long taskId);

    int releaseTask(long taskId);

    int getTaskInfo(long taskId, TaskInfo info);

    List<DownloadTask> getAllDownloadTask();
}
