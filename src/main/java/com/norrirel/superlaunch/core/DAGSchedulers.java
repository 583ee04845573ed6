/*
 * Static entry point that wraps a config in a new scheduler on each call.
 */
package com.norrirel.superlaunch.core;

public final class DAGSchedulers {

    private DAGSchedulers() {
    }

    public static <K, V> DAGScheduler<K, V> with(DAGSchedulerConfig<K, V> config) {
        return new DAGScheduler<>(config);
    }
}
