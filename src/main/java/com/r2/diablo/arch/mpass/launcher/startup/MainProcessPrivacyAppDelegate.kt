/*
 * Holds back the main-process launch phases until the privacy service reports that initialization
 * may proceed. bindApp registers a LaunchTask adapter with that service and builds the scheduler.
 * When the adapter's onInitialize fires, onProvisioned runs every launch phase in a fixed order,
 * and it does so only once.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Application
import com.norrirel.superlaunch.bootstrap.AppStateRegister
import com.norrirel.superlaunch.bootstrap.IAppDelegate
import com.norrirel.superlaunch.bootstrap.Options
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.r2.diablo.arch.componnent.axis.Axis
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentStatusManager
import com.r2.diablo.arch.mpass.privacy.api.IPrivacyService
import java.util.concurrent.atomic.AtomicBoolean

class MainProcessPrivacyAppDelegate : IAppDelegate, FragmentStatusManager.FragmentStatusListener {
    private var options: Options? = null
    private var scheduler: MainProcessScheduler? = null
    private var appStateRegister: AppStateRegister? = null
    /**
     * Set by the first onProvisioned call, so repeated or concurrent onInitialize callbacks cannot
     * rerun the launch phases.
     */
    private val isProvisionProcessed = AtomicBoolean(false)

    private fun onProvisioned() {
        //INFO 只会执行一次
        if (isProvisionProcessed.compareAndSet(false, true)) {
            scheduler?.onAppLaunch()
            FragmentStatusManager.getInstance().addFragmentStatusListener(this)
            // onAppCreated and onFirstActivityCreated run back to back here, without waiting for
            // an activity lifecycle callback.
            scheduler?.onAppCreated(null)
            scheduler?.onFirstActivityCreated()
            val launchStateListener = object : AppStateRegister.LaunchStateListener {
                override fun onLaunchCompleted() {
                    scheduler?.onBootFinished()
                }
            }

            // The listener is bound before register() so it is in place when registration happens.
            // onLaunchCompleted then ends the boot through onBootFinished.
            appStateRegister?.bindListener(launchStateListener)
            appStateRegister?.register()
        }
    }

    override fun bindApp(application: Application?, options: Options?) {
        // If no IPrivacyService is found, no adapter is set, onProvisioned is never called and no
        // launch phase runs.
        val privacyService =  Axis.getService(IPrivacyService::class.java)
        privacyService?.setLaunchAdapter(object : com.r2.diablo.arch.mpass.privacy.api.LaunchTask {
            override fun onInitialize() {
                onProvisioned()
            }
        })

        this.options = options
        this.appStateRegister = AppStateRegister()
        val factory = RecordTaskFinishStatusTaskFactory<String, Void>()
        val provider = options?.provider
        val dagStageGraphConstruct = AppDelegate.appOptions.dagStageGraphConstruct
        val configuration: Configuration = Configuration.Builder(factory, provider, dagStageGraphConstruct).build()
        scheduler = MainProcessScheduler(configuration)
    }

    override fun onFragmentCreate(fragment: BaseFragment?) {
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
