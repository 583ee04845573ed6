/*
 * App delegate for the channel process: binding it builds a super-launch configuration and at once
 * runs the channel-app-create step on a ChannelProcessScheduler. The configuration combines a
 * default task factory, the provider carried in Options and the stage graph builder from the
 * shared AppDelegate.appOptions.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Application
import android.os.Process
import com.norrirel.superlaunch.bootstrap.IAppDelegate
import com.norrirel.superlaunch.bootstrap.Options
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.task.DefaultTaskFactory
import com.norrirel.superlaunch.scheduler.ChannelProcessScheduler

/**
 * 渠道进程生命周期回调
 */
class ChannelProcessAppDelegate : IAppDelegate {
    private var scheduler: ChannelProcessScheduler? = null

    override fun bindApp(application: Application?, options: Options?) {

        // Sets the calling thread's priority to 5 on Android's scale, where larger values mean
        // lower priority.
        Process.setThreadPriority(5)
        val taskFactory = DefaultTaskFactory<String?, Void?>()
        val configuration: Configuration = Configuration.Builder(
            taskFactory,
            options?.provider,
            AppDelegate.appOptions.dagStageGraphConstruct
        ).build()
        // Kept in a field so the scheduler stays referenced after bindApp returns.
        scheduler = ChannelProcessScheduler(configuration)
        scheduler?.onChannelAppCreate()
    }
}
