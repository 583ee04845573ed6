/*
 * Initializes the performance SDK with LauncherParam.apmSettings, or, when that is null, with
 * default settings whose white and black page lists are empty. The task sets shouldRunImmediately
 * at construction.
 */
package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.base.perf.DiablobasePerformance
import com.r2.diablo.base.perf.ktx.perfSettings

class InitAPM : TaggedTask(TAG) {
    companion object {
        const val TAG = "InitApm"
    }

    init {
        shouldRunImmediately(true)
    }

    override fun run() {
        DiablobasePerformance.getInstance().initialize(LauncherParam.apmSettings ?: perfSettings {
            whitePages = mutableListOf()
            blackPages = mutableListOf()
        })
    }
}
