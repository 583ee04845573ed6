/*
 * Callbacks for the timing and outcome of components: API calls with a success flag, code and time
 * spent; init start, success, a timed span or a duration; launcher task durations; and router
 * lookups by class, page or URI with an error code and message.
 */
package com.r2.diablo.base.monitor;

/** Performance measurements of the Diablobase components (MonitorImpl reports them to AppMonitor). */
public interface PerformanceMonitorInterface {
    void didComponentApiAtTime(String apiName, boolean success, String code, long spend);

    void didComponentApiSuccess(String apiName);

    void didComponentInitAtTime(String name, boolean success, long start, long end);

    void didComponentInitStart();

    void didComponentInitSuccess(String name);

    void didComponentInitWithDuration(boolean success, long duration);

    void didComponentTaskLauncherWithDuration(String taskType, String taskName, long duration);

    void didRouterClsApi(String clsName, int errorCode, String errorMsg);

    void didRouterPageApi(String pageName, int errorCode, String errorMsg);

    void didRouterUriApi(String uriString, int errorCode, String errorMsg);
}
