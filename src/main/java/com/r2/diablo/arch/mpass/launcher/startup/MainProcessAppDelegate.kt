/*
 * Runs the launch scheduler for the main process as soon as the app is bound. bindApp builds a
 * MainProcessScheduler from the options' provider and the stage-graph construct in
 * AppDelegate.appOptions, then schedulerMain fires the launch phases. onAppLaunch and onAppCreated
 * run at once, onFirstActivityCreated waits for the first activity, and onBootFinished waits for
 * the AppStateRegister's launch-completed callback. Creating either of two named main fragments
 * also runs the "MainFragmentCreate" stage asynchronously.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.norrirel.superlaunch.bootstrap.AppStateRegister
import com.norrirel.superlaunch.bootstrap.IAppDelegate
import com.norrirel.superlaunch.bootstrap.Options
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentStatusManager
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings

/**
 * Holds its scheduler and register in nullable fields set by bindApp, so every callback does
 * nothing while they are null.
 */
class MainProcessAppDelegate : IAppDelegate, FragmentStatusManager.FragmentStatusListener {
    private var options: Options? = null
    private var scheduler: MainProcessScheduler? = null
    private var launchStateListener: AppStateRegister.LaunchStateListener? = null
    private var appStateRegister: AppStateRegister? = null

    /**
     * Called only from bindApp after scheduler and appStateRegister are assigned, since every step
     * here goes through those fields.
     */
    private fun schedulerMain() {
        scheduler?.onAppLaunch()
        // Registering this instance makes onFragmentCreate run for fragments created from now on.
        FragmentStatusManager.getInstance().addFragmentStatusListener(this)
        launchStateListener = object : AppStateRegister.LaunchStateListener {
            override fun onLaunchCompleted() {
                scheduler?.onBootFinished()
            }
        }
        // If no Application is available, the lifecycle callbacks are never registered, so
        // onFirstActivityCreated and register() are skipped.
        val application: Application? = EnvironmentSettings.getInstance().application
        application?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                scheduler?.onFirstActivityCreated()
                // register() happens here, on the first activity, while the listener is bound at
                // the end of schedulerMain. If schedulerMain runs on the main thread before any
                // activity exists, the listener is in place before register().
                appStateRegister?.register()
                val app = EnvironmentSettings.getInstance().application
                // The callback removes itself so only the first created activity triggers these
                // calls. Without it, each new activity would call onFirstActivityCreated and
                // register() again.
                app?.unregisterActivityLifecycleCallbacks(this)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
        scheduler?.onAppCreated(null)
        appStateRegister?.bindListener(launchStateListener)
    }

    override fun bindApp(application: Application?, options: Options?) {
        this.options = options
        this.appStateRegister = AppStateRegister()
        val factory = RecordTaskFinishStatusTaskFactory<String, Void>()
        val provider = options?.provider
        val dagStageGraphConstruct = AppDelegate.appOptions.dagStageGraphConstruct
        // The factory, the possibly null provider and the graph construct are passed to the
        // builder, and the resulting configuration fixes how the scheduler runs its stages.
        val configuration: Configuration = Configuration.Builder(factory, provider, dagStageGraphConstruct).build()
        scheduler = MainProcessScheduler(configuration)
        schedulerMain()
    }

    override fun onFragmentCreate(fragment: BaseFragment?) {
        // Compares fully qualified class names, so subclasses do not match. A null fragment yields
        // null, which equals neither string, so no stage runs.
        if (fragment?.javaClass?.name == "com.jym.mall.main2.ui.MainFragment2" || fragment?.javaClass?.name == "com.jym.mall.main3.ui.MainFragment3") {
            scheduler?.stageExecuteInAsync("MainFragmentCreate", null)
        }
    }

    override fun onFragmentForeground(fragment: BaseFragment?) {
    }

    override fun onFragmentBackground(fragment: BaseFragment?) {
    }

    override fun onFragmentDestroy(fragment: BaseFragment?) {
    }
}
