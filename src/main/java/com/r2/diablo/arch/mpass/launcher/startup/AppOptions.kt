/*
 * Holds the settings an app passes to AppDelegate.initializeApp. Each field is a mutable @JvmField
 * with a default, so callers, including Java code, create an instance and overwrite only what they
 * need. AppDelegate passes most values to LauncherParam.init and hands launcherProvider to the
 * bound app delegate. ChannelProcessAppDelegate reads dagStageGraphConstruct from the instance
 * stored in AppDelegate.appOptions.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import com.norrirel.superlaunch.IWindvaneAdapter
import com.norrirel.superlaunch.config.AbsSuperLaunchDAGStageGraphConstruct
import com.norrirel.superlaunch.provider.LauncherProvider
import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import com.r2.diablo.arch.mpass.launcher.activity.LauncherActivity
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.base.perf.PerformanceSettings
import com.r2.diablo.base.security.DiablobaseSecuritySettings

/**
 * Each instance builds its own AppLauncherProvider and LaunchLaunchDAGStageGraphConstruct, so
 * replacing the options object also replaces those two.
 */
class AppOptions {
    companion object {
        /**
         * Default for onApmOnFinishedTimeOut. LauncherParam.init receives it unchanged and decides
         * its unit.
         */
        internal const val DEFAULT_ON_APM_FINISHED_TIME_OUT = 2000
    }

    /**
     * 安全保护功能设置
     */
    @JvmField
    var securitySettings: DiablobaseSecuritySettings? = null

    /**
     * 性能监控设置
     */
    @JvmField
    var apmSettings: PerformanceSettings

    /**
     * rp业务id
     */
    @JvmField
    var rpBizId: String? = null

    /**
     * apm监控中onFinished最长的等待时间
     */
    @JvmField
    var onApmOnFinishedTimeOut: Int = DEFAULT_ON_APM_FINISHED_TIME_OUT

    /**
     * super launch监控设置
     */
    @JvmField
    var superLaunchMonitorAdapter: SuperLaunchMonitorAdapter? = null

    /**
     * 是否开启Choreographer
     */
    @JvmField
    var isChoreographer = false

    /**
     * windvane
     */
    @JvmField
    var windvaneAdapter: IWindvaneAdapter? = null

    /**
     * 基础配置设置
     */
    @JvmField
    var baseOptions: DiablobaseOptions = DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
        .setAppName("APP_KEY_PLACEHOLDER")
        .setAppBuild("1.1.157")
        .setProjectId("com.example.game")
        .setApplicationId("com.example.game")
        .setApplicationPackageName("com.example.game").setAppVersion("1.1.157")
        .setAppVersionCode(3).setAppDebug(false)
        .setBuildId("@0123456789")
        .setMonitorStatus(1)
        .setDomain(
            "mtop.example", "mtop-pre.example", "acs.waptest.taobao.com"
        )
        .setMTopEnv(0)
        .setAppDebug(false)
        .build()

    /**
     * 渠道id
     */
    @JvmField
    var defaultChannelId: String? = "unknown"

    /**
     * cp特化provider设置，用于支持特化LauncherProvider的Task
     */
    @JvmField
    var launcherProvider: LauncherProvider = AppLauncherProvider()

    /**
     * Stage graph builder used in the channel process Configuration. The default adds the
     * per-stage tasks defined in LaunchLaunchDAGStageGraphConstruct.
     */
    @JvmField
    var dagStageGraphConstruct: AbsSuperLaunchDAGStageGraphConstruct = LaunchLaunchDAGStageGraphConstruct()

    /**
     * LauncherActivity goes on the black page list and MainActivity on the white page list. Taking
     * both from class references keeps the entries correct if either activity is renamed or moved.
     */
    init {
        // apmSettings has no initializer, so it must be set here. The white page is the launch's
        // first page, com.r2.diablo.arch.mpass.launcher.activity.MainActivity.
        apmSettings = PerformanceSettings.Builder().addBlackPage(
            LauncherActivity::class.java.name
        ).addWhitePage(
            MainActivity::class.java.name
        ).build()
    }
}
