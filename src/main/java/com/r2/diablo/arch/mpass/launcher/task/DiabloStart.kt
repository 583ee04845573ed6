/*
 * Starts the base SDK from the given options, then copies the resolved option values into
 * GlobalConfig, and then sets up local storage, the monitor and Axis. The order in run matters:
 * initializeApp must come first, because every later step reads DiablobaseApp.getInstance().
 */
package com.r2.diablo.arch.mpass.launcher.task

import android.app.Application
import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.componnent.axis.Axis
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage
import com.r2.diablo.base.monitor.DiablobaseMonitor

class DiabloStart(
    val application: Application,
    val diabloBaseOptions: DiablobaseOptions
) : TaggedTask(TAG) {

    init {
        shouldRunImmediately(true)
    }

    override fun run() {
        DiablobaseApp.initializeApp(application, diabloBaseOptions)

        // 获取外部设置的渠道号
        diabloBaseOptions.channelId?.let {
            GlobalConfig.DEFAULT_CHANNEL_ID = it
        }

        // 1.设置GlobalConfig
        DiablobaseApp.getInstance().let {
            GlobalConfig.VERSION_NAME = it.options.appVersion
            GlobalConfig.VERSION_CODE = it.options.appVersionCode.toString()
            GlobalConfig.APPLICATION_ID = it.options.applicationId
            GlobalConfig.APPLICATION_PACKAGE_NAME = it.options.applicationPackageName
            GlobalConfig.APP_KEY = it.options.appKey
            GlobalConfig.APP_NAME = it.options.appName
            GlobalConfig.BUILD = it.options.buildId
            GlobalConfig.DEBUG = it.options.isDebug
        }

        // 2.设置本地存储
        DiablobaseLocalStorage.getInstance()

        // 3. init DiablobaseMonitor
        DiablobaseMonitor.getInstance().init()

        // Axis gets the same debug flag just written to GlobalConfig.DEBUG.
        Axis.init(application, DiablobaseApp.getInstance().options.isDebug)
    }

    companion object {
        const val TAG = "DiabloStart"
    }
}
