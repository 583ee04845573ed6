/*
 * Enums used to build tasks: resource type, how progress is kept and whether a task starts fresh
 * or continues.
 */
package cn.uc.downloadlib.parameter;

public class Constant {
    public enum ResourceType {
        NORMAL
    }

    /** NO_CFG_FILE: the task keeps its segments in its own cfg file as it writes. */
    public enum DownloadCfgFileType {
        NORMAL_CFG_FILE, NO_CFG_FILE
    }

    public enum CreateTaskMode {
        NEW_TASK, CONTINUE_TASK
    }
}
