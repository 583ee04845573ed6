/*
 * Initialises the risk-control manager at most once per task instance. It maps the mtop
 * environment to an EnvModeEnum mode, builds a Configuration from the application context, app key
 * and business id, and hands it to RNRPManager.
 */
package com.norrirel.superlaunch.task

import cn.selberix.ieu.rnrp.RNRPManager
import cn.selberix.ieu.rnrp.config.Configuration
import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.base.DiablobaseApp
import mtopsdk.mtop.domain.EnvModeEnum

/**
 * 风控
 */
class InitRP : TaggedTask(TAG) {

    /**
     * This flag is set only after RNRPManager.init returns, so if init throws, the flag stays
     * false and a later run tries again.
     */
    private var isInit = false

    override fun run() {
        if (isInit) {
            return
        }
        val env = when(DiablobaseApp.getInstance().options.mTopEnv){
            0 -> EnvModeEnum.ONLINE.envMode
            1 -> @Suppress("DEPRECATION") EnvModeEnum.PREPARE.envMode
            2 -> EnvModeEnum.TEST.envMode
            else ->EnvModeEnum.ONLINE.envMode
        }
        val configuration = Configuration.Builder(EnvironmentSettings.getInstance().application)
            .appContext(EnvironmentSettings.getInstance().application) // *设置为全局的 context
            .MTopKey(DiablobaseApp.getInstance().options.appKey)
            .envMode(env) // *设置环境
            .BizId(LauncherParam.rpBizId ?: DiablobaseApp.getInstance().options.appKey) // *风控平台业务 ID
            .build()
        RNRPManager.init(configuration)
        isInit = true
    }

    companion object {
        const val TAG = "InitRP"
    }
}
