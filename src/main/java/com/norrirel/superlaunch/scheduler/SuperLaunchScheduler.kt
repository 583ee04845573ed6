/*
 * Runs named launch stages through DAG schedulers built from configs that the subclass supplies at
 * construction. stageExecuteInMain builds and executes a stage on the calling thread and returns
 * its result pair. stageExecuteInAsync does the same on a lazily created single scheduled executor
 * and returns a Future. Both take provider, factory and graph construction from configuration,
 * then hand the stage and its summary to the optional StageRunnable.
 */
package com.norrirel.superlaunch.scheduler

import android.util.Pair

import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGScheduler
import com.norrirel.superlaunch.core.DAGSchedulerConfig
import com.norrirel.superlaunch.core.DAGSchedulers
import com.norrirel.superlaunch.core.SchedulePolicy
import com.norrirel.superlaunch.core.task.ExecutionResults
import com.norrirel.superlaunch.core.task.ExecutionSummary
import com.norrirel.superlaunch.executors.DAGExecutors
import com.norrirel.superlaunch.executors.StageRunnable

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

abstract class SuperLaunchScheduler(configuration: Configuration) {

    /**
     * Holds the one executor shared by all async calls. It starts null and is set by the first
     * stageExecuteInAsync that finds an async scheduler.
     */
    private val scheduledOtherTreadRef: AtomicReference<ScheduledExecutorService?>

    private var currentThreadScheduler: DAGScheduler<String, Void>?
    private var otherThreadScheduler: DAGScheduler<String, Void>?

    private var configuration: Configuration

    /**
     * The abstract factory methods run from the constructor, so subclass overrides execute before
     * subclass properties are initialized. A null config leaves the matching scheduler null, and
     * the matching stage method then returns null.
     */
    init {
        this.configuration = configuration
        scheduledOtherTreadRef = AtomicReference()
        val currentThreadConfig: DAGSchedulerConfig<String, Void>? = createSyncThreadConfig()
        currentThreadScheduler = if (currentThreadConfig != null) {
            DAGSchedulers.with(currentThreadConfig)
        } else {
            null
        }
        val otherThreadConfig: DAGSchedulerConfig<String, Void>? = createAsyncThreadConfig()
        otherThreadScheduler = if (otherThreadConfig != null) {
            DAGSchedulers.with(otherThreadConfig)
        } else {
            null
        }
    }

    abstract fun createSyncThreadConfig(): DAGSchedulerConfig<String, Void>?

    abstract fun createAsyncThreadConfig(): DAGSchedulerConfig<String, Void>?

    fun stageExecuteInAsync(
        stageName: String, stageRunnable: StageRunnable<String, Void>?, delay: Long = 0L,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        policy: SchedulePolicy = SchedulePolicy.IMMEDIATE_NON_TERMINATING
    ): Future<Pair<ExecutionResults<String, Void>, ExecutionSummary>>? {
        // compareAndSet installs an executor only while the reference is null, and the get below
        // reads whichever one was installed, so concurrent first calls still share one executor.
        otherThreadScheduler?.let { dagScheduler ->
            scheduledOtherTreadRef.compareAndSet(
                null, DAGExecutors.createSingleScheduled("launcher-other")
            )
            val scheduledExecutorService: ScheduledExecutorService? = scheduledOtherTreadRef.get()
            // The stage is created and run on the executor thread after the delay, which is zero
            // milliseconds by default. The Future yields the pair the stage returned.
            return scheduledExecutorService?.schedule(Callable<Pair<ExecutionResults<String, Void>, ExecutionSummary>> {
                val stage = dagScheduler.createStage(
                    stageName, configuration.provider, configuration.factory, configuration.dagStageGraphConstruct
                )
                val pair = stage.execute(policy)
                if (stageRunnable != null) {
                    stageRunnable?.onComplete(stage, pair?.second)
                }
                return@Callable pair
            }, delay, unit)
        }
        return null
    }

    fun stageExecuteInMain(
        stageName: String, stageRunnable: StageRunnable<String, Void>?,
        policy: SchedulePolicy = SchedulePolicy.IMMEDIATE_NON_TERMINATING
    ): Pair<ExecutionResults<String, Void>, ExecutionSummary>? {
        var pair: Pair<ExecutionResults<String, Void>, ExecutionSummary>? = null
        // Blocks the caller until the stage finishes. With no sync scheduler nothing runs, and
        // null is returned.
        currentThreadScheduler?.let { dagScheduler ->
            val stage = dagScheduler.createStage(
                stageName, configuration.provider, configuration.factory, configuration.dagStageGraphConstruct
            )
            pair = stage?.execute(policy)
            if (stageRunnable != null) {
                stageRunnable?.onComplete(stage, pair?.second)
            }
        }
        return pair
    }

}
