/*
 * Runs the main process's named launch stages and reports each stage's summary to
 * SuperLaunchMonitor. Lifecycle callbacks hand their stages to the inherited stageExecuteInMain
 * and stageExecuteInAsync helpers. onBootFinished instead uses stageExecuteInIdle, which builds
 * and runs a stage after a delay on one lazily created scheduled thread kept in scheduledIdleRef.
 * When the boot-finish stage completes, the scheduler registers itself with IdleChecker as a
 * Runnable. Its run method then chains four idle stages, each scheduled from the previous stage's
 * completion callback.
 */
package com.norrirel.superlaunch.scheduler

import android.os.SystemClock
import android.util.Pair
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGScheduler
import com.norrirel.superlaunch.core.DAGSchedulerConfig
import com.norrirel.superlaunch.core.DAGSchedulers
import com.norrirel.superlaunch.core.DAGStage
import com.norrirel.superlaunch.core.SchedulePolicy
import com.norrirel.superlaunch.core.helper.ThreadPoolHelpers
import com.norrirel.superlaunch.core.helper.TimeHelpers
import com.norrirel.superlaunch.core.task.ExecutionResults
import com.norrirel.superlaunch.core.task.ExecutionSummary
import com.norrirel.superlaunch.executors.DAGExecutors
import com.norrirel.superlaunch.executors.StageRunnable
import com.norrirel.superlaunch.idle.IdleChecker
import com.norrirel.superlaunch.stat.SuperLaunchMonitor
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.library.base.log.L
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * app schedule
 *
 */
class MainProcessScheduler(var configuration: Configuration) : SuperLaunchScheduler(configuration), Runnable {

    private val TAG = "SuperLaunch: "

    /**
     * Property initializers run in declaration order, so this must stay above idleScheduler, which
     * reads it while being constructed.
     */
    private val poolSize = ThreadPoolHelpers.poolSize(0.0)

    /**
     * 轮询idle时的单线程线程池
     */
    private val scheduledIdleRef = AtomicReference<ScheduledExecutorService>(null)

    /**
     * Builds the idle stages in stageExecuteInIdle; if this is null, stageExecuteInIdle schedules
     * nothing and returns null.
     */
    private var idleScheduler: DAGScheduler<String, Void>? = DAGSchedulers.with(
        DAGSchedulerConfig<String, Void>(
            DAGExecutors.create("launcher-idle", 1, poolSize, 1)
        )
    )

    /**
     * The local poolSize shadows the field and is raised to a floor of 2, so a value of 1 gives 2
     * and a value of 4 stays 4.
     */
    override fun createAsyncThreadConfig(): DAGSchedulerConfig<String, Void>? {
        val poolSize = ThreadPoolHelpers.poolSize(0.0)
        val size = if (poolSize <= 2) 2 else poolSize
        return DAGSchedulerConfig(DAGExecutors.create("async_thread", 2, size, 5))
    }

    /**
     * The same computed size is passed as both size arguments.
     */
    override fun createSyncThreadConfig(): DAGSchedulerConfig<String, Void> {
        val size = ThreadPoolHelpers.poolSize(0.5)
        return DAGSchedulerConfig(DAGExecutors.create("sync_thread", size, size, 10, null))
    }

    /**
     * Schedules a callable on the shared idle thread that builds the stage, runs it with the
     * policy, calls stageRunnable and yields the result pair through the returned Future.
     */
    private fun stageExecuteInIdle(
        identify: String,
        stageRunnable: StageRunnable<String, Void>?,
        delay: Long = 0,
        unit: TimeUnit = TimeUnit.MILLISECONDS,
        policy: SchedulePolicy = SchedulePolicy.IMMEDIATE_NON_TERMINATING
    ): Future<Pair<ExecutionResults<String, Void?>, ExecutionSummary?>>? {
        var future: ScheduledFuture<Pair<ExecutionResults<String, Void?>, ExecutionSummary?>>? = null
        // compareAndSet stores an executor only while the reference is still null, so every idle
        // stage after the first reuses the first executor.
        idleScheduler?.let { scheduler ->
            scheduledIdleRef.compareAndSet(null, DAGExecutors.createSingleScheduled("launcher-idle"))
            scheduledIdleRef.get()?.let {
                future = it.schedule(Callable<Pair<ExecutionResults<String, Void?>, ExecutionSummary?>> {
                    // The stage is created inside the callable, so graph construction happens on
                    // the idle thread when the delay expires, not at scheduling time.
                    val dagStage = scheduler.createStage(
                        identify,
                        configuration.provider,
                        configuration.factory,
                        configuration.dagStageGraphConstruct
                    )
                    // If createStage returns null, the !! throws inside the callable; the
                    // exception is held by the Future, and stageRunnable is not called.
                    val pair = dagStage!!.execute(policy)
                    // The callback runs on the idle thread before the Future completes, so a
                    // callback that schedules the next stage does so from that thread.
                    stageRunnable?.onComplete(dagStage, pair?.second)
                    pair
                }, delay, unit)
            }
        }
        // Stays null when idleScheduler is null; the callers in this class ignore the returned
        // Future.
        return future
    }

    fun onAppCreated(stageRunnable: StageRunnable<String, Void>?) {
        L.e(TAG + "onAppCreated")
        // Only the async stage below forwards its completion to the caller's stageRunnable; the
        // main stages only report.
        stageExecuteInMain("stage_main_app_on_create", StageRunnable<String, Void> { stage, executionSummary ->
            SuperLaunchMonitor.reportDAGStage(stage, executionSummary)
        })
        if (GlobalConfig.DEBUG) {
            // This extra main stage runs only in debug builds.
            stageExecuteInMain("stage_main_app_attach_debug", StageRunnable<String, Void> { stage, executionSummary ->
                SuperLaunchMonitor.reportDAGStage(stage, executionSummary)
            })
        }
        stageExecuteInAsync("stage_main_app_async", object : StageRunnable<String, Void> {
            override fun onComplete(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
                SuperLaunchMonitor.reportDAGStage(stage, summary)
                stageRunnable?.onComplete(stage, summary)
            }
        })
    }

    fun onAppLaunch() {
        L.e(TAG + "schedule")
        stageExecuteInMain("stage_main_app_launch", StageRunnable<String, Void> { stage, summary ->
            SuperLaunchMonitor.reportDAGStage(stage, summary)
        })
    }

    fun onBootFinished() {
        L.e(TAG + "onBootFinished")
        // A null start time is treated as 0, so the reported span runs from 0 to the current
        // uptime.
        val startTime: Long? = LauncherParam.startTime
        SuperLaunchMonitor.reportLaunchTime(
            TimeHelpers.between(
                startTime ?: 0L,
                SystemClock.uptimeMillis()
            )
        )
        // In this branch, the boot-finish stage waits for IdleChecker's "bfn" callback and then
        // runs 200 ms later; otherwise it is scheduled 200 ms from now.
        if (LauncherParam.isChoreographer) {
            IdleChecker.setup(
                "bfn",
                Runnable {
                    stageExecuteInIdle("stage_main_boot_finish", StageRunnable<String, Void> { stage, summary ->
                        SuperLaunchMonitor.reportDAGStage(stage, summary)
                        L.e(TAG + "onBootFinishedIdle")
                        // A lambda has no this of its own, so this is the enclosing
                        // MainProcessScheduler, and its run is registered under the "bootFinish"
                        // key.
                        IdleChecker.setup("bootFinish", this)
                    }, 200)
                }
            )
        } else {
            stageExecuteInIdle("stage_main_boot_finish", object : StageRunnable<String, Void> {
                override fun onComplete(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
                    SuperLaunchMonitor.reportDAGStage(stage, summary)
                    L.e(TAG + "onIdle")
                    // The qualified this is needed because a plain this inside the object
                    // expression would be the StageRunnable.
                    IdleChecker.setup("idle", this@MainProcessScheduler)
                }
            }, 200)
        }
    }

    fun onFirstActivityCreated() {
        L.e(TAG + "onFirstActivityCreated")
        stageExecuteInMain("stage_main_first_activity", StageRunnable<String, Void> { stage, summary ->
            SuperLaunchMonitor.reportDAGStage(stage, summary)
        })
    }

    fun onSchemaWaked() {
        L.e(TAG + "onSchemaWaked")
        stageExecuteInMain("stage_main_schema_wake", StageRunnable<String, Void> { stage, summary ->
            SuperLaunchMonitor.reportDAGStage(stage, summary)
        })
    }

    /**
     * Each delay counts from the previous stage's completion, not from run. For example, if each
     * stage takes 1 s, stage_main_idle_15s starts about 0.2 + 1 + 5 + 1 + 5 + 1 + 5 = 18.2 s after
     * run.
     */
    override fun run() {
        L.e(TAG + "onMainIdle")
        stageExecuteInIdle(
            "stage_main_idle",
            object : StageRunnable<String, Void> {
                override fun onComplete(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
                    SuperLaunchMonitor.reportDAGStage(stage, summary)
                    L.e(TAG + "onIdle5s")
                    stageExecuteInIdle(
                        "stage_main_idle_5s", object : StageRunnable<String, Void> {
                            override fun onComplete(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
                                SuperLaunchMonitor.reportDAGStage(stage, summary)
                                L.e(TAG + "onIdle10s")
                                stageExecuteInIdle(
                                    "stage_main_idle_10s", object : StageRunnable<String, Void> {
                                        override fun onComplete(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
                                            SuperLaunchMonitor.reportDAGStage(stage, summary)
                                            L.e(TAG + "onIdle15s")
                                            // The last link in the chain reports its summary and
                                            // schedules nothing further.
                                            stageExecuteInIdle("stage_main_idle_15s",
                                                StageRunnable<String, Void> { stage, summary ->
                                                    SuperLaunchMonitor.reportDAGStage(stage, summary)
                                                }, 5, TimeUnit.SECONDS)
                                        }
                                    },
                                    5,
                                    TimeUnit.SECONDS
                                )
                            }
                        },
                        5,
                        TimeUnit.SECONDS
                    )
                }
            },
            200
        )
    }

}
