/*
 * AcLog deletes the sent rows on success and counts an upload failure on failure.
 */
package com.r2.diablo.arch.component.aclog;

/** Told whether a batch of logs reached the log server. */
public interface IAcLogReportListener {
    void onUploadSuccess();

    void onUploadFailed(Exception e);
}
