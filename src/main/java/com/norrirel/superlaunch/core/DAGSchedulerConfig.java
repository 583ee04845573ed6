/*
 * Carries the executor that a scheduler hands to every stage it creates. K and V only match the
 * config to the scheduler's types.
 */
package com.norrirel.superlaunch.core;

import java.util.concurrent.ExecutorService;

/** The executor that runs the tasks of the stages a scheduler creates. */
public class DAGSchedulerConfig<K, V> {

    private final ExecutorService executor;

    public DAGSchedulerConfig(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
