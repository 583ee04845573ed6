/*
 * Scheduler for the channel process: it runs the stage_channel_app_create stage on the caller's
 * thread and has no async scheduler.
 */
package com.norrirel.superlaunch.scheduler

import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.DAGSchedulerConfig
import com.norrirel.superlaunch.executors.DAGExecutors

class ChannelProcessScheduler(
    private var configuration: Configuration
) : SuperLaunchScheduler(configuration) {

    /**
     * Called from the base class init block, before this class's configuration property is
     * assigned.
     */
    override fun createSyncThreadConfig(): DAGSchedulerConfig<String, Void> {
        val executor = DAGExecutors.create(
            "channel_sync_thread",
            1, 1, Thread.NORM_PRIORITY
        )
        return DAGSchedulerConfig(executor)
    }

    override fun createAsyncThreadConfig(): DAGSchedulerConfig<String, Void>? {
        return null
    }

    fun onChannelAppCreate() {
        stageExecuteInMain("stage_channel_app_create", null)
    }

}
