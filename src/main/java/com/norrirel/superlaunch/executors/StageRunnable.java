/*
 * Callback that takes a stage together with the summary of its run.
 */
package com.norrirel.superlaunch.executors;

import com.norrirel.superlaunch.core.DAGStage;
import com.norrirel.superlaunch.core.task.ExecutionSummary;

/** Called when a stage has run. */
public interface StageRunnable<K, V> {

    void onComplete(DAGStage<K, V> stage, ExecutionSummary summary);
}
