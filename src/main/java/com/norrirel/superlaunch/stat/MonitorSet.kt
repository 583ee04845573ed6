/*
 * Registers the two AppMonitor points that SuperLaunchMonitor commits to, declaring for each one
 * the measures and dimensions it may carry. Only after both registrations succeed does it set
 * SuperLaunchMonitor.isInit, which lets that class start committing. Both points use
 * SuperLaunchMonitor's module and point names, and the measure and dimension names here must match
 * the keys that class sets.
 */
package com.norrirel.superlaunch.stat

import com.alibaba.mtl.appmonitor.AppMonitor
import com.alibaba.mtl.appmonitor.model.Dimension
import com.alibaba.mtl.appmonitor.model.DimensionSet
import com.alibaba.mtl.appmonitor.model.Measure
import com.alibaba.mtl.appmonitor.model.MeasureSet
import com.r2.diablo.arch.library.base.log.L

internal class MonitorSet {

    /**
     * 注册 Measure。本方法调用一次即可
     */
    fun register() {
        // Any exception from either registration is logged and leaves isInit false, so
        // SuperLaunchMonitor keeps skipping its AppMonitor commits.
        try {
            // 注册 SuperLaunchStage
            AppMonitor.register(
                SuperLaunchMonitor.MODULE,
                SuperLaunchMonitor.MONITOR_POINT_SUPER_LAUNCH_STAGE,
                MeasureSet.create()?.apply {
                    addMeasure(Measure("duration").apply { setRange(0.0, 10000.0) })
                    addMeasure("totalTasks")
                    addMeasure("executedTasks")
                },
                DimensionSet.create()?.apply {
                    addDimension("appName")
                    addDimension("appVersion")
                    addDimension("superLaunchStage")
                    // superLaunchVersion is given its value here at construction, and neither
                    // report in SuperLaunchMonitor sets it.
                    addDimension(Dimension("superLaunchVersion", "1.0"))
                }
            )

            // 注册 SuperLaunchTotal
            AppMonitor.register(
                SuperLaunchMonitor.MODULE,
                SuperLaunchMonitor.MONITOR_POINT_SUPER_LAUNCH_TOTAL,
                MeasureSet.create()?.apply {
                    // The total point allows a wider duration range (up to 15000) than the
                    // per-stage point (up to 10000).
                    addMeasure(Measure("duration").apply { setRange(0.0, 15000.0) })
                },
                DimensionSet.create()?.apply {
                    addDimension("appName")
                    addDimension("appVersion")
                    addDimension(Dimension("superLaunchVersion", "1.0"))
                }
            )

            SuperLaunchMonitor.isInit = true
        } catch (e: Exception) {
            L.e(e)
        }
    }
}
