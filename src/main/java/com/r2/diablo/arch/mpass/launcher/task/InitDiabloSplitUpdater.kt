/*
 * Builds the upgrade configuration with fixed plugin baselines and initializes UpgradeFacade with
 * it. It then starts the AAB check and the timed plugin check, in that order.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.appbundle.upgrade.UpgradeConfiguration
import com.r2.diablo.appbundle.upgrade.UpgradeFacade

class InitDiabloSplitUpdater : TaggedTask(TAG) {

    override fun run() {
        // The baselines are hard-coded strings, so changing a plugin baseline means editing them
        // here.
        val configuration = UpgradeConfiguration.Builder()
            // 动态化模块升级插件的baseline
            .setAfuBaseline("1.1.157")
            // 熊掌号插件的baseline
            .setDiabloBaseline("1.0.6.31")
            // 是否允许多进程检查升级
            .supportMultiProcess(false)
            .accelerationRatio(60)
            .build()

        UpgradeFacade.init(configuration)
        UpgradeFacade.startAabCheck()

        // 初始化熊掌号升级插件。
        UpgradeFacade.startTimerAndCheck()
    }

    companion object {
        const val TAG = "DiabloSplitUpdater"
    }
}
