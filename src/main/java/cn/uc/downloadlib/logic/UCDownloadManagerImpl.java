/*
 * Holds every task by a numeric id in one process-wide instance and turns each public call into a
 * call on that task. Ids start at 1 and only grow, so a released id is not reused. createTask
 * checks the parameters, builds the destination path, maps the url through the optional proxy and
 * registers the task before creating it. The other calls look the task up and return ERROR_NO_TASK
 * when the id is unknown.
 */
package cn.uc.downloadlib.logic;

import android.text.TextUtils;

import cn.uc.downloadlib.IUCDownloadManager;
import cn.uc.downloadlib.download.DownloadTask;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskInfo;
import cn.uc.downloadlib.parameter.TaskParam;

import com.r2.diablo.base.downloader.core.URLProxy;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Holds the created tasks by id. 10001: bad parameters; 10002: no task of that id. */
public class UCDownloadManagerImpl implements IUCDownloadManager {
    public static final int ERROR_PARAM = 10001;
    public static final int ERROR_NO_TASK = 10002;
    private static final UCDownloadManagerImpl INSTANCE = new UCDownloadManagerImpl();
    private final Map<Long, DownloadTask> mTasks = new ConcurrentHashMap<>();
    private final AtomicLong mNextId = new AtomicLong(1);
    /**
     * Volatile so a proxy set on one thread is seen by tasks created on another; mapUrl reads it
     * once into a local so the check and the use see the same value.
     */
    private volatile URLProxy mURLProxy;

    public static UCDownloadManagerImpl getInstance() {
        return INSTANCE;
    }

    /** Maps each new task's url before it is requested; null keeps urls as they are. */
    public void setURLProxy(URLProxy proxy) {
        mURLProxy = proxy;
    }

    private String mapUrl(String url) {
        URLProxy proxy = mURLProxy;
        if (proxy == null) {
            return url;
        }
        // A url the proxy cannot handle, such as one that new URL rejects, falls back to the
        // unmapped url, so a proxy never blocks task creation.
        try {
            return proxy.getURL(new URL(url)).toString();
        } catch (Exception e) {
            return url;
        }
    }

    @Override
    public int createTask(TaskParam param, GetTaskId taskId) {
        if (param == null || TextUtils.isEmpty(param.mUrl) || TextUtils.isEmpty(param.mFileName)) {
            return ERROR_PARAM;
        }
        // With no folder the path is the bare file name; otherwise File joins the two.
        String path = param.mFilePath == null ? param.mFileName : new File(param.mFilePath, param.mFileName).getPath();
        ServerResourceParam resource = new ServerResourceParam(mapUrl(param.mUrl), param.mRefUrl, param.mCookie,
                param.mUserAgent, cn.uc.downloadlib.parameter.Constant.ResourceType.NORMAL);
        long id = mNextId.getAndIncrement();
        DownloadTask task = new DownloadTask(id, resource, path, param.mExtra, param.mTaskStateEvent,
                param.mDownloadCfgFileType, param.mFileIOLooper);
        // The task is stored before createTask runs, so calls that arrive during creation can find
        // it by id. The id reaches the caller only after that.
        mTasks.put(id, task);
        task.createTask();
        if (taskId != null) {
            taskId.setTaskId(id);
        }
        return SUCCESS;
    }

    @Override
    public int startTask(long taskId) {
        DownloadTask task = mTasks.get(taskId);
        if (task == null) {
            return ERROR_NO_TASK;
        }
        task.startTask();
        return SUCCESS;
    }

    @Override
    public int stopTask(long taskId) {
        DownloadTask task = mTasks.get(taskId);
        if (task == null) {
            return ERROR_NO_TASK;
        }
        task.stopTask();
        return SUCCESS;
    }

    @Override
    public int releaseTask(long taskId) {
        // Removing before releasing means a second release of the same id returns ERROR_NO_TASK.
        DownloadTask task = mTasks.remove(taskId);
        if (task == null) {
            return ERROR_NO_TASK;
        }
        task.releaseTask();
        return SUCCESS;
    }

    @Override
    public int getTaskInfo(long taskId, TaskInfo info) {
        DownloadTask task = mTasks.get(taskId);
        // A null info object also reports ERROR_NO_TASK.
        if (task == null || info == null) {
            return ERROR_NO_TASK;
        }
        info.mErrorCode = task.getErrorCode();
        info.mFileSize = task.getFileLength();
        info.mDownloadedSize = task.getDownloadSegmentMgr().getReceivedSize();
        info.mRunning = task.isRunning();
        return SUCCESS;
    }

    @Override
    public List<DownloadTask> getAllDownloadTask() {
        // A copy, so later creates and releases do not change a list already returned.
        return new ArrayList<>(mTasks.values());
    }
}
