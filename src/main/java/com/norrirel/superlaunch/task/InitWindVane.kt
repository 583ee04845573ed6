/*
 * Configures the webview layer at most once per task instance, using the app options, the package
 * name and the optional LauncherParam windvane adapter. It then initialises the ability engine,
 * and isInit is set only after both calls return.
 */
package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.arch.ability.kit.TAKAbilityEngineWrapper
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.app
import com.r2.diablo.base.perf.ktx.webview
import com.r2.diablo.base.perf.ktx.webviewSettings

/**
 * 初始化Windvane
 */
class InitWindVane : TaggedTask(TAG) {

    private var isInit = false

    override fun run() {
        if (isInit) {
            return
        }
        Diablobase.webview.initialize(webviewSettings {
            setAppId(Diablobase.app.options.appKey)
            setTtid(Diablobase.app.options.channelId)
            setWvJsbridge(true)
            setWvMonitor(true)
            // Webview debug mode follows the app's own debug flag.
            setWvDebug(Diablobase.app.options.isDebug)
            setWvPackage(true)
            setZCache(true)
            setDegradeAliNetwork(true)
            setUploadService(true)
            setWvPackage(true)
            setDownloadU4Core(true)
            setAppTag(Diablobase.app.options.appName)
            // For a package name com.x, the authority becomes com.x.FileProvider.
            setFileAuthority("${GlobalConfig.APPLICATION_PACKAGE_NAME}.FileProvider")
            // When LauncherParam holds no windvane adapter, all three of these settings receive
            // null.
            setUcsdkappkeySec(LauncherParam.windvaneAdapter?.ucSDKAppKeySec)
            setBridgeSet(LauncherParam.windvaneAdapter?.iWVBridgeSet)
            setBizAcLogStatHandler(LauncherParam.windvaneAdapter?.bizStatHandler)
        })
        TAKAbilityEngineWrapper.init()
        isInit = true
    }

    companion object {
        const val TAG = "InitWindVane"
    }
}
