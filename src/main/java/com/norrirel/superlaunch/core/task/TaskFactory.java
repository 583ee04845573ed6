/*
 * Maps a graph node to the task a stage runs for it.
 */
package com.norrirel.superlaunch.core.task;

/** Makes the task a stage runs for a graph node; null means the node has no task. */
public interface TaskFactory<K, V> {

    Task<K, V> newTask(K id, TaskProvider<K, V> provider);
}
