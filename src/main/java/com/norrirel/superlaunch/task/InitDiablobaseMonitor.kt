/*
 * Starts DiablobaseMonitor; an Exception is logged instead of leaving run, though Errors still
 * propagate.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.base.monitor.DiablobaseMonitor

internal class InitDiablobaseMonitor : TaggedTask(TAG) {
    companion object {
        const val TAG = "InitDiablobaseMonitor"
    }

    override fun run() {
        try {
            DiablobaseMonitor.getInstance().initialize()
        } catch (e: Exception) {
            L.e(e)
        }
    }
}
