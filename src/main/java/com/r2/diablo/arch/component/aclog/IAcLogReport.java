/*
 * AcLog calls the single form for an immediate send and the collection form for a stored batch.
 */
package com.r2.diablo.arch.component.aclog;

import java.util.Collection;

/** Sends log contents (one JSON text each) to the log server and tells the listener how it went. */
public interface IAcLogReport {
    void upload(String logContent, IAcLogReportListener listener);

    void upload(Collection<String> logContents, IAcLogReportListener listener);
}
