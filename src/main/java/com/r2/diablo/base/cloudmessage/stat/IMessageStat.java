/*
 * Callbacks for a named action, a named action with string data, and an alarm with page details.
 */
package com.r2.diablo.base.cloudmessage.stat;

import java.util.Map;

/**
 * The app's handler for the messaging statistics.
 */
public interface IMessageStat {
    void statAction(String action);

    void statAction(String action, Map<String, String> data);

    void statTraceExpAlarm(String page, String arg1, String arg2, String errorPage);
}
