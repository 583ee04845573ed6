/*
 * Default factory, used when a stage is created with a null factory.
 */
package com.norrirel.superlaunch.core.task;

/** Runs the provider's task as it is. */
public class DefaultTaskFactory<K, V> implements TaskFactory<K, V> {

    @Override
    public Task<K, V> newTask(K id, TaskProvider<K, V> provider) {
        // A null provider gives a null task, which the stage treats as a node to skip.
        return provider == null ? null : provider.provideTask(id);
    }
}
