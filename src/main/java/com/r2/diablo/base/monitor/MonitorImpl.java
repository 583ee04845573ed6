/*
 * Implements both monitor interfaces by forwarding each callback to the matching AppMonitorUtil
 * commit method. Every callback except didComponentInitStart first checks isEnabled() and drops
 * calls whose key argument is null. The only state that is read is appStartTime, which
 * didComponentInitStart sets and didComponentInitAtTime uses to turn absolute times into offsets.
 * The error callbacks rewrite the message as "message=…\ncode=…" before committing it.
 */
package com.r2.diablo.base.monitor;

import com.r2.diablo.base.DiablobaseApp;

public class MonitorImpl implements PerformanceMonitorInterface, ErrorMonitorInterface {

    private boolean needCommitStartTime = true;

    /**
     * Stays 0 until didComponentInitStart runs; while it is 0, didComponentInitAtTime passes the
     * raw times through unchanged.
     */
    private long appStartTime = 0;

    private long initTime = 0L;

    private boolean isInit = false;

    private boolean enabled = false;

    /**
     * The constructor always sets enabled to true, and nothing else changes it, so isEnabled()
     * returns true for every instance.
     */
    public MonitorImpl() {
        enabled = true;
    }


    @Override
    public void didComponentApiAtTime(String apiName, boolean success, String code, long spend) {
        if (!isEnabled()) {
            return;
        }
        if (null == apiName) {
            return;
        }
        // Because code is a String, String.valueOf(code) turns a null code into the text "null"
        // instead of throwing.
        AppMonitorUtil.commitComponentApiMonitor(apiName, success, String.valueOf(code), spend);


    }

    @Override
    public void didComponentApiSuccess(String apiName) {
        if (!isEnabled()) {
            return;
        }
        if (null == apiName) {
            return;
        }
        AppMonitorUtil.commitComponentApiSuccess(apiName);


    }

    @Override
    public void didComponentInitAtTime(String name, boolean success, long start, long end) {

        if (!isEnabled()) {
            return;
        }
        if (null == name) {
            return;
        }
        // For example, with appStartTime 1000, start 1200 and end 1500, the commit receives 200
        // and 500.
        AppMonitorUtil.commitComponentInitMonitor(name, success, start - appStartTime, end - appStartTime);


    }

    @Override
    public void didComponentInitStart() {
        appStartTime = DiablobaseApp.getInstance().getOptions().getInitStartTime();
    }

    @Override
    public void didComponentInitSuccess(String name) {
        if (!isEnabled()) {
            return;
        }
        if (null == name) {
            return;
        }
        // The second argument is always null for this report.
        AppMonitorUtil.commitComponentInitSuccess(name, null);


    }

    @Override
    public void didComponentInitWithDuration(boolean success, long duration) {
        if (!isEnabled()) {
            return;
        }
        // Reports under the fixed name "ComponentInit" with a start of 0 and the duration as the
        // end. DiablobaseMonitor.start() reaches this method.
        AppMonitorUtil.commitComponentInitMonitor("ComponentInit", success, 0, duration);


    }

    @Override
    public void didComponentTaskLauncherWithDuration(String taskType, String taskName,
                                                     long duration) {
        if (!isEnabled()) {
            return;
        }
        if (null == taskType) {
            return;
        }
        AppMonitorUtil.commitComponentLaunchMonitor(taskType, taskName, duration);


    }

    @Override
    public void didOccurComponentApiError(String name, String errorCode, String errorMsg) {
        if (!isEnabled()) {
            return;
        }
        // Requires name and errorCode. errorMsg may be null, in which case it is formatted as
        // "message=null".
        if (null == name || null == errorCode) {
            return;
        }
        // For example, errorMsg "timeout" and errorCode "E1" give "message=timeout\ncode=E1". The
        // commit then receives the code first and the name last.
        errorMsg = String.format("message=%s\ncode=%s", errorMsg, errorCode);

        AppMonitorUtil.commitComponentApiError(errorCode, errorMsg, name);


    }

    @Override
    public void didOccurComponentError(String service, String errorCode, String errorMsg,
                                       String name) {
        if (!isEnabled()) {
            return;
        }
        if (null == name || null == errorCode) {
            return;
        }
        errorMsg = String.format("message=%s\ncode=%s", errorMsg, errorCode);

        // service is forwarded as given and is not null-checked.
        AppMonitorUtil.commitComponentError(service, errorCode, errorMsg, name);


    }

    @Override
    public void didOccurComponentInitError(String name, String errorCode, String errorMsg) {
        if (!isEnabled()) {
            return;
        }
        // This method requires errorMsg rather than errorCode, so a null errorCode reaches the
        // format as "code=null".
        if (null == name || null == errorMsg) {
            return;
        }
        errorMsg = String.format("message=%s\ncode=%s", errorMsg, errorCode);

        AppMonitorUtil.commitComponentInitError(name, errorCode, errorMsg, null);


    }

    @Override
    public void didRouterClsApi(String clsName, int errorCode, String errorMsg) {
        if (!isEnabled()) {
            return;
        }
        if (null == clsName) {
            return;
        }
        // The int code is sent as decimal text; for example, -1 becomes "-1".
        AppMonitorUtil.commitTargetRouter(clsName, String.valueOf(errorCode), errorMsg);


    }

    @Override
    public void didRouterPageApi(String pageName, int errorCode, String errorMsg) {
        if (!isEnabled()) {
            return;
        }
        if (null == pageName) {
            return;
        }
        AppMonitorUtil.commitPageRouter(pageName, String.valueOf(errorCode), errorMsg);


    }

    @Override
    public void didRouterUriApi(String uriString, int errorCode, String errorMsg) {
        if (!isEnabled()) {
            return;
        }
        if (null == uriString) {
            return;
        }
        AppMonitorUtil.commitUriRouter(uriString, String.valueOf(errorCode), errorMsg);


    }


    public boolean isEnabled() {
        return enabled;
    }

}
