/*
 * Declares two ways to send stored logs, one log or a whole batch, each reporting its outcome to a
 * listener.
 */
package com.r2.diablo.arch.component.diablolog;

import java.util.Collection;

/** Sends a channel's stored logs (each one JSON {"ac_action":..,"ac_param":{..}}). */
public interface IDiabloLogReport {
    void upload(String log, IDiabloLogReportListener listener);

    void upload(Collection<String> logs, IDiabloLogReportListener listener);
}
