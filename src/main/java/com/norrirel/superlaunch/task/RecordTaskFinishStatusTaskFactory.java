/*
 * Wraps each task the default factory provides so that finishing it, normally or by throwing, is
 * marked in TaskFinishStatusManager under String.valueOf(id). The wrapper forwards the thread
 * choice and the id of the task it wraps.
 */
package com.norrirel.superlaunch.task;

import com.norrirel.superlaunch.core.task.DefaultTaskFactory;
import com.norrirel.superlaunch.core.task.Task;
import com.norrirel.superlaunch.core.task.TaskProvider;

/** Runs the provider's tasks and marks each one finished in {@link TaskFinishStatusManager} when it has run. */
public class RecordTaskFinishStatusTaskFactory<K, V> extends DefaultTaskFactory<K, V> {

    @Override
    public Task<K, V> newTask(final K id, TaskProvider<K, V> provider) {
        final Task<K, V> task = super.newTask(id, provider);
        if (task == null) {
            // A missing task stays missing, so the stage skips the node and nothing is marked
            // finished.
            return null;
        }
        Task<K, V> recording = new Task<K, V>() {
            @Override
            public boolean shouldRunImmediately() {
                return task.shouldRunImmediately();
            }

            @Override
            public V execute() {
                try {
                    return task.execute();
                } finally {
                    TaskFinishStatusManager.INSTANCE.setTaskFinished(String.valueOf(id));
                }
            }
        };
        // Only the id is copied. The wrapped task's flag is read through the override instead.
        recording.setId(task.getId());
        return recording;
    }
}
