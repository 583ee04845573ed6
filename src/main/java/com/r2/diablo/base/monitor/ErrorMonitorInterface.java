/*
 * Three error reports, each with a code and a message: a component API failure, a failure within a
 * named service, and a failed init.
 */
package com.r2.diablo.base.monitor;

/** Errors of the Diablobase components (MonitorImpl reports them to AppMonitor). */
public interface ErrorMonitorInterface {
    void didOccurComponentApiError(String name, String errorCode, String errorMsg);

    void didOccurComponentError(String service, String errorCode, String errorMsg, String name);

    void didOccurComponentInitError(String name, String errorCode, String errorMsg);
}
