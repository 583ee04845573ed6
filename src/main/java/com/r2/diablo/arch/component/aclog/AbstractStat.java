/*
 * StatService schedules each alias through this contract, and an interval of zero or less leaves
 * that task unscheduled.
 */
package com.r2.diablo.arch.component.aclog;

/**
 * One log alias as StatService drives it: flush() every logFlushInterval() ms, send(2) (high
 * priority logs) every highPrioritySendInterval() ms and send(1) (all logs) every
 * lowPrioritySendInterval() ms.
 */
public interface AbstractStat {
    int logFlushInterval();

    int highPrioritySendInterval();

    int lowPrioritySendInterval();

    void send(int logSendLevel);

    void flush();
}
