/*
 * Creates a MonitorSet and registers it. Any Exception from either step is logged rather than
 * propagated out of run.
 */
package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.stat.MonitorSet
import com.r2.diablo.arch.library.base.log.L

/**
 * Superlaunch监控
 */
class InitSuperLaunchMonitor : TaggedTask(TAG) {

    override fun run() {
        try {
            val monitorSet = MonitorSet()
            monitorSet.register()
        } catch (e: Exception) {
            L.e(e)
        }
    }

    companion object {
        const val TAG = "InitSuperLaunchMonitor"
    }
}
