/*
 * Starts the GundamX fragment framework on the application taken from EnvironmentSettings.
 * MainActivity is the default host, global animation is on, and debug mode and the stack debug
 * tool are off. Fragment exceptions go to a handler that only logs them as a warning.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkConfig
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity

class InitGundamX : TaggedTask(TAG) {

    init {
        shouldRunImmediately(true)
    }

    override fun run() {
        // Debug is fixed to false here, regardless of GlobalConfig.DEBUG or the isDebug option
        // that DiabloStart passes to Axis.
        val frameworkConfig = FrameworkConfig.Builder()
            // 是否开启FlowStack调试模式
            .setOpenStackDebugTool(false)
            //是否是 debug模式
            .setIsDebug(false)
            //是否开启全局动画
            .setOpenGlobalAnim(true)
            //是否将 container fragment隐藏掉
            .setHideDeepFragment(false)
            //默认的Host Activity
            .setDefaultHostActivity(MainActivity::class.java)
            //添加统一处理异常
            .setExceptionHandler { e ->
                L.w("GundamXInit", "fragment exception:$e")
            }
            .build()

        FrameworkFacade.getInstance().start(EnvironmentSettings.getInstance().application, frameworkConfig)
    }

    companion object {
        const val TAG = "InitGundamX"
    }
}
