/*
 * Registry that maps task id strings to startup task instances for the super-launch framework. The
 * constructor fills the inherited tasks map after the framework defaults, and provideTask looks
 * tasks up by id.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import com.norrirel.superlaunch.core.task.Task
import com.norrirel.superlaunch.provider.LauncherProvider
import com.r2.diablo.arch.mpass.launcher.task.InitAgooTask
import com.r2.diablo.arch.mpass.launcher.task.InitDev
import com.r2.diablo.arch.mpass.launcher.task.InitDiabloMsgBroker
import com.r2.diablo.arch.mpass.launcher.task.InitDiabloSplitUpdater
import com.r2.diablo.arch.mpass.launcher.task.InitGundamX
import com.r2.diablo.arch.mpass.launcher.task.InitImageLoader
import com.r2.diablo.arch.mpass.launcher.task.InitMetaLog
import com.r2.diablo.arch.mpass.launcher.task.InitMtop
import com.r2.diablo.arch.mpass.launcher.task.InitNavigation
import com.r2.diablo.arch.mpass.launcher.task.InitOaid

class AppLauncherProvider : LauncherProvider() {
    //启动任务的声明
    init {
        // Defaults go in first, so any default entry whose id matches one registered below is
        // overwritten by the instance registered here.
        initDefaultTask()
        tasks["InitGundamX"] = InitGundamX()
        tasks["InitDev"] = InitDev()
        tasks["InitDiabloMsgBroker"] = InitDiabloMsgBroker()
        tasks["InitDiabloSplitUpdater"] = InitDiabloSplitUpdater()
        tasks["InitNavigation"] = InitNavigation()
        tasks["InitImageLoader"] = InitImageLoader()

        tasks["InitMtop"] = InitMtop()
        tasks["InitOaid"] = InitOaid()
        tasks["InitMetaLog"] = InitMetaLog()

        tasks["InitAgooTask"] = InitAgooTask()
    }

    override fun provideTask(id: String?): Task<String, Void>? {
        // Returns null for an id that has no entry in the map.
        return tasks[id]
    }
}
