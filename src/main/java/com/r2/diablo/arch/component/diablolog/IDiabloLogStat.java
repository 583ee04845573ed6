package com.r2.diablo.arch.component.diablolog;

/** The timing of a DiabloLog channel, in milliseconds. */
public interface IDiabloLogStat {
    /** How often committed logs are written to the channel's store. */
    int logFlushInterval();

    /** How often low-priority logs are sent. */
    int lowPrioritySendInterval();

    /** How often high-priority logs (the default) are sent. */
    int highPrioritySendInterval();
}
