/*
 * Thread-safe collection of one stage run's outcomes. DAGStage writes each task's return value or
 * Throwable into one of two maps keyed by task id, and readers query by id.
 */
package com.norrirel.superlaunch.core.task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** What each task of one stage run returned, or what it threw. */
public class ExecutionResults<K, V> {

    /**
     * Synchronized because tasks on pool threads record their outcomes concurrently. Insertion
     * order is the order in which tasks finished.
     */
    private final Map<K, V> results = Collections.synchronizedMap(new LinkedHashMap<K, V>());
    private final Map<K, Throwable> errors = Collections.synchronizedMap(new LinkedHashMap<K, Throwable>());

    public void success(K id, V result) {
        results.put(id, result);
    }

    public void failure(K id, Throwable error) {
        errors.put(id, error);
    }

    /** True when the task ran and returned (its result may be null). */
    public boolean isSuccess(K id) {
        return results.containsKey(id);
    }

    /**
     * Null both for a failed task and for a task that returned null. isSuccess tells the two
     * apart.
     */
    public V get(K id) {
        return results.get(id);
    }

    public Throwable getError(K id) {
        return errors.get(id);
    }
}
