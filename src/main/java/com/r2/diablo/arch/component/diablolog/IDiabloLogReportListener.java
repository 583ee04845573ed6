/*
 * Two callbacks for one upload's outcome: success, or failure with the exception that caused it.
 */
package com.r2.diablo.arch.component.diablolog;

/** The outcome of one upload: on success its logs are deleted, on failure they are sent again. */
public interface IDiabloLogReportListener {
    void onUploadSuccess();

    void onUploadFailed(Exception e);
}
