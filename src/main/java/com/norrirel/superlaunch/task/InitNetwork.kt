/*
 * Configures two network stacks at startup. The anetwork SDK gets device, process and channel
 * values. SDKNetworkSetting then gets the app context, its global setting, a thread pool factory,
 * a device id provider, the game id and an optional server URL.
 */
package com.norrirel.superlaunch.task

import anetwork.channel.http.NetworkSdkSetting
import com.brivovia.pre.lib.network.SdkServerUrl
import com.brivovia.pre.lib.network.domain.IExecutorService
import com.brivovia.pre.lib.network.ok.SDKNetworkSetting
import com.brivovia.pre.lib.network.protocol.ClientExtraInfo
import com.brivovia.pre.lib.network.protocol.GameData
import com.brivovia.pre.utils.base.AppContextHelper
import com.brivovia.pre.utils.thread.GlobalThreadFactory
import com.brivovia.pre.utils.thread.SdkThreadPoolExecutor
import com.r2.diablo.arch.biz.env.EnvironmentInfo
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.app

internal class InitNetwork : TaggedTask(TAG) {
    companion object {
        const val TAG = "InitNetwork"
    }

    override fun run() {
        val app = DiablobaseApp.getInstance().application
        // The map holds these option values as they are at this call.
        NetworkSdkSetting.init(app, HashMap<String, Any>().apply {
            put("deviceId", Diablobase.app.options.utdid)
            put("process", GlobalConfig.APPLICATION_PACKAGE_NAME)
            put("ttid", Diablobase.app.options.channelId)
        })
        // The game platform's client (com.brivovia.pre), which the Home screen asks for its config.
        AppContextHelper.init(app)
        SDKNetworkSetting.initGlobalSetting(app, null, null)
        // Each executor the SDK asks for is built from the name, daemon flag, pool sizes and queue
        // it supplies, and is tagged with the Net thread type.
        SDKNetworkSetting.setExternalExecutor(IExecutorService { name, daemon, core, max, queue ->
            SdkThreadPoolExecutor(name, daemon, core, max, queue, GlobalThreadFactory.ThreadType.Net)
        })
        // Unlike the map above, this lambda reads utdid again on every call.
        ClientExtraInfo.setUTDIDProvider { Diablobase.app.options.utdid }
        GameData.instance().setGameID(EnvironmentInfo.gameId)
        // Runs only when the sdk.server system property is set, and stores its value under the
        // preinstall key.
        System.getProperty("sdk.server")?.let { SdkServerUrl.putUrltoMap("preinstall", it) }
    }
}
