/*
 * Reports launch statistics from two entry points: reportDAGStage after each DAG stage, and
 * reportLaunchTime when boot ends. Each one first notifies DiabloUserTrack and
 * LauncherParam.superLaunchMonitorAdapter, and this happens whether or not setup is done. It then
 * commits to AppMonitor only when isInit is true, which MonitorSet.register sets after registering
 * the same module and point names. Missing summaries, times or durations fall back to zero instead
 * of aborting a report, and any exception from a commit is logged.
 */
package com.norrirel.superlaunch.stat

import android.os.SystemClock
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.mtl.appmonitor.AppMonitor
import com.alibaba.mtl.appmonitor.model.DimensionValueSet
import com.alibaba.mtl.appmonitor.model.MeasureValueSet
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.core.DAGStage
import com.norrirel.superlaunch.core.helper.TimeHelpers
import com.norrirel.superlaunch.core.task.ExecutionSummary
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.sdk.diablousertrack.DiabloUserTrack
import com.r2.diablo.sdk.diablousertrack.DiabloUserTrack.DiabloTask

/**
 * 统计数据上报
 */
object SuperLaunchMonitor {

    /**
     * These names must stay equal to the ones MonitorSet.register uses for the same module and
     * points.
     */
    const val MODULE = "Dialobase"
    const val MONITOR_POINT_SUPER_LAUNCH_STAGE = "SuperLaunchStage"
    const val MONITOR_POINT_SUPER_LAUNCH_TOTAL = "SuperLaunchTotal"

    /**
     * Written by MonitorSet.register and read by both reports, possibly on different threads,
     * hence volatile; while it is false, only the AppMonitor commits are skipped.
     */
    @Volatile
    var isInit = false

    /**
     * 上报 DAGStage 阶段执行情况回调
     */
    fun reportDAGStage(stage: DAGStage<String?, Void?>?, summary: ExecutionSummary?) {
        /**
         * 添加该阶段内部数据
         */
        if (stage?.name == "stage_main_idle") {
            // A null start time becomes 0, so the span handed to DiabloUserTrack then runs from 0
            // to the current uptime.
            val appStartTime = LauncherParam.startTime ?: 0L
            DiabloUserTrack.handleAllTasksDone(appStartTime, SystemClock.uptimeMillis())
        }

        // print fills a fresh builder and returns a map whose keys serve as task names. When stage
        // or that result is null, the JSON and the DiabloUserTrack task list are not built, and
        // onStageFinish is not called.
        stage?.print(StringBuilder())?.let {
            val data = JSONObject()

            data["superlaunch_stage_name"] = stage.name
            // With no summary, both times are 0, so the duration is TimeHelpers.between(0, 0) and
            // both counts are 0.
            data["superlaunch_stage_execution_duration"] =
                TimeHelpers.between(summary?.startTime ?: 0, summary?.endTime ?: 0)
            data["superlaunch_stage_execution_node_count_total"] = summary?.total ?: 0
            data["superlaunch_stage_execution_node_count_executed"] = summary?.executed ?: 0

            val launchers = JSONArray()
            val tasks = ArrayList<DiabloTask>()
            it.entries.forEach { it ->
                val launcher = JSONObject()
                val task = DiabloTask(
                    it.key,
                    it.key,
                    it.value?.startTime ?: 0,
                    it.value?.endTime ?: 0,
                    if (it.value.isMainThread) "mainThread" else "otherThread"
                )
                launcher["superlaunch_task_name"] = it.key
                launcher["superlaunch_is_main_thread"] = it.value.isMainThread
                launcher["superlaunch_task_duration"] =
                    TimeHelpers.between(it.value?.startTime?:0, it.value?.endTime?:0)
                tasks.add(task)
                launchers.add(launcher)
            }
            // All of the stage's tasks go to DiabloUserTrack in one call, after the loop has
            // finished.
            DiabloUserTrack.handleMultipleTasksDone(tasks)
            data["superlaunch_launchers"] = launchers
            LauncherParam.superLaunchMonitorAdapter?.onStageFinish(data)
        }

        if (!isInit) {
            return
        }
        try {
            // The stage name is null when stage is null; either value set from create() may be
            // null, and it is passed to commit as it is.
            val dimensionValues = DimensionValueSet.create()?.apply {
                setValue("superLaunchStage", stage?.name)
                setValue("appName", DiablobaseApp.getInstance().options.appName)
                setValue("appVersion", DiablobaseApp.getInstance().options.appVersion)
            }
            val measureValues = MeasureValueSet.create()?.apply {
                setValue("totalTasks", summary?.total?.toDouble() ?: 0.0)
                setValue("executedTasks", summary?.executed?.toDouble() ?: 0.0)
                setValue("duration", TimeHelpers.between(summary?.startTime ?: 0, summary?.endTime ?: 0).toDouble())
            }
            AppMonitor.Stat.commit(
                MODULE,
                MONITOR_POINT_SUPER_LAUNCH_STAGE,
                dimensionValues,
                measureValues
            )
        } catch (e: Exception) {
            L.e(e)
        }
    }

    /**
     * 上报 启动耗时回调
     */
    fun reportLaunchTime(duration: Long?) {
        val appStartTime = LauncherParam.startTime ?: 0L
        DiabloUserTrack.handleMainPageUsable(appStartTime, SystemClock.uptimeMillis())
        LauncherParam.superLaunchMonitorAdapter?.onBootFinished(duration)
        if (!isInit) {
            return
        }

        try {
            val dimensionValues = DimensionValueSet.create()?.apply {
                setValue("appName", DiablobaseApp.getInstance().options.appName)
                setValue("appVersion", DiablobaseApp.getInstance().options.appVersion)
            }

            val measureValues = MeasureValueSet.create()?.apply {
                // A null duration is committed as 0.0, while onBootFinished above still receives
                // it as null.
                setValue("duration", duration?.toDouble() ?: 0.0)
            }

            AppMonitor.Stat.commit(
                MODULE,
                MONITOR_POINT_SUPER_LAUNCH_TOTAL,
                dimensionValues,
                measureValues
            )
        } catch (e: Exception) {
            L.e(e)
        }
    }
}
