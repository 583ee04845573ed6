/*
 * Reads the mtop environment from the app options and builds an Orange configuration from it, the
 * app key, the app version and three probe domains. It then initialises Orange with the
 * application context and registers a channel candidate. Remote config and gray-scale setup start
 * only after that, so both depend on Orange being initialised first.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.componnent.gray.GrayScaleInitializer
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.app
import com.r2.diablo.base.config.DiablobaseRemoteConfig
import com.taobao.orange.OCandidate
import com.taobao.orange.OConfig
import com.taobao.orange.OConstant
import com.taobao.orange.OrangeConfig

/**
 * 初始化Orange
 */
class InitOrangeConfig : TaggedTask(TAG) {

    override fun run() {
        // mtop环境 2 -> 2, 1 -> 1, 其余 -> 0
        val mOrangeEnv = when {
            DiablobaseApp.getInstance().options.mTopEnv == 2 -> 2
            DiablobaseApp.getInstance().options.mTopEnv == 1 -> 1
            else -> 0
        }

        val config = OConfig.Builder()
            .setAppKey(GlobalConfig.APP_KEY)                // 设置appkey
            .setAppVersion(GlobalConfig.VERSION_NAME)       // 设置应用版本号
            .setEnv(mOrangeEnv)                             // 设置orange环境
            .setServerType(OConstant.SERVER.TAOBAO.ordinal)         // 设置orange服务器类型
            .setIndexUpdateMode(OConstant.UPDMODE.O_XMD.ordinal)    // 设置更新策略
            .setTime(0)                                     // more可选配置
            .setProbeHosts(
                arrayOf(
                    DiablobaseApp.getInstance().options.mTopOnlineDomain,
                    DiablobaseApp.getInstance().options.mTopPreDomain,
                    DiablobaseApp.getInstance().options.mTopDailyDomain
                )
            )
            .build()

        OrangeConfig.getInstance().init(EnvironmentSettings.getInstance().application, config)
        // The candidate's value is the channel id, or an empty string when the options hold none,
        // and it is compared by a new ChannelComPare instance.
        OrangeConfig.getInstance().addCandidate(OCandidate("channel", Diablobase.app.options.channelId ?: "", ChannelComPare()))
        // the app's remote config listens to Orange from here on
        DiablobaseRemoteConfig.getInstance().initialize()
        // mourning-day gray mode follows its Orange namespace
        GrayScaleInitializer.init()
    }

    companion object {
        const val TAG = "InitOrangeConfig"
    }
}
