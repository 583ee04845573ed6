/*
 * Starts analytics reporting. The constructor passes true to shouldRunImmediately, so the flag is
 * already set when the task is registered.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.analytics.ktx.analytics

/**
 * 数据上报
 */
class InitUtAPlus : TaggedTask(TAG) {

    init {
        shouldRunImmediately(true)
    }

    override fun run() {
        Diablobase.analytics.initialize()
    }

    companion object {
        const val TAG = "InitUtAPlus"
    }
}
