/*
 * Application base class that sets the shared launch options and then hands startup to a
 * super-launch app delegate. onCreate calls the subclass's initializeApp and then startup. The
 * two-argument initializeApp stores the options in the companion, runs DiabloStart and initializes
 * LauncherParam. startup builds an IAppDelegate from ProvisionState and binds it with the package,
 * the current process name and the launcher provider from appOptions, so appOptions must be set
 * before startup runs or the default AppOptions instance is used.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import alnevik.afu.core.AfuBaseApplication
import android.app.Application
import com.norrirel.superlaunch.LauncherParam
import com.norrirel.superlaunch.bootstrap.IAppDelegate
import com.norrirel.superlaunch.bootstrap.Options
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.mpass.launcher.stat.LaunchStat
import com.r2.diablo.arch.mpass.launcher.state.ProvisionState
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.arch.mpass.settings.DevTool
import com.r2.diablo.base.DiablobaseApp
import com.taobao.application.common.ApmManager

abstract class AppDelegate : AfuBaseApplication() {
    private var delegate: IAppDelegate? = null
    /**
     * Captured when the Application object is constructed, which is before onCreate, and later
     * passed to LauncherParam.init as the launch start time.
     */
    private var startTime = LaunchStat.recordLaunchStartTime()

    companion object {
        var appOptions = AppOptions()
    }

    abstract fun initializeApp()

    open fun initializeApp(appOptions: AppOptions) {
        AppDelegate.appOptions = appOptions
        // In debug builds where an environment was chosen in DevTool, that mode replaces the Mtop
        // environment in baseOptions before DiabloStart receives them.
        if (appOptions.baseOptions.isDebug() && DevTool.hasSetEnv(
                this
            )
        ) {
            appOptions.baseOptions.setMtopEnv(
                DevTool.getEnvMode(
                    this
                )
            )
        }
        DiabloStart(this, appOptions.baseOptions).execute()
        // A null channel id leaves GlobalConfig.DEFAULT_CHANNEL_ID unchanged.
        if (appOptions.defaultChannelId != null) {
            GlobalConfig.DEFAULT_CHANNEL_ID = appOptions.defaultChannelId
        }
        LauncherParam.init(
            startTime,
            appOptions.securitySettings,
            appOptions.windvaneAdapter,
            appOptions.superLaunchMonitorAdapter,
            appOptions.apmSettings,
            appOptions.rpBizId,
            appOptions.isChoreographer,
            appOptions.onApmOnFinishedTimeOut
        )
    }

    override fun onCreate() {
        super.onCreate()
        initializeApp()
        startup()
    }

    open fun startup() {
        delegate = ProvisionState.createAppDelegateInner()
        delegate?.bindApp(this, Options().apply {
            packageName = DiablobaseApp.getInstance().options.applicationPackageName
            processName = ProcessManager.getInstance().currentProcessName
            provider = appOptions.launcherProvider
        })
        // The LaunchStat singleton receives app launch callbacks from ApmManager, registered after
        // the delegate has been bound.
        ApmManager.addAppLaunchListener(LaunchStat.getInstance())
    }
}
