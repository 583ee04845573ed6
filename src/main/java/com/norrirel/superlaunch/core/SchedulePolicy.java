package com.norrirel.superlaunch.core;

/** How a stage runs its tasks. */
public enum SchedulePolicy {
    /** Every task starts as soon as the tasks before it have finished; a task that throws stops nothing. */
    IMMEDIATE_NON_TERMINATING
}
