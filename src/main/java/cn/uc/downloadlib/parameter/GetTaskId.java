/*
 * A holder the caller passes to createTask; volatile so the id can be read on another thread.
 */
package cn.uc.downloadlib.parameter;

/** Receives the id of a created task. */
public class GetTaskId {
    private volatile long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }
}
