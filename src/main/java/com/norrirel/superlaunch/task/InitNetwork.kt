package com.norrirel.superlaunch.task

import anetwork.channel.http.NetworkSdkSetting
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
        // Reads utdid and channelId from the app options, so ttid carries the channel id only once
        // InitChannelId has run. Null values go into the map as they are.
        NetworkSdkSetting.init(app, HashMap<String, Any>().apply {
            put("deviceId", Diablobase.app.options.utdid)
            put("process", GlobalConfig.APPLICATION_PACKAGE_NAME)
            put("ttid", Diablobase.app.options.channelId)
        })
    }
}
