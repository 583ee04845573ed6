/*
 * Lookup of registered tasks by id.
 */
package com.norrirel.superlaunch.core.task;

/** Gives the task registered under an id, or null when there is none. */
public interface TaskProvider<K, V> {

    Task<K, V> provideTask(K id);
}
