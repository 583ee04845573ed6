/*
 * Extra task options passed along with a task.
 */
package cn.uc.downloadlib.parameter;

public class TaskParamExtra {
    public int contentType;
    /** The expected size, or 0 when unknown; the server's length wins. */
    public long fileSize;
}
