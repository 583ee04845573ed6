/*
 * Filled in by getTaskInfo with a task's error code, sizes and running flag.
 */
package cn.uc.downloadlib.parameter;

public class TaskInfo {
    public int mErrorCode;
    public long mFileSize;
    public long mDownloadedSize;
    public boolean mRunning;
}
