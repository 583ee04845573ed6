/*
 * Loads the pre-install configuration for a game and publishes it through LiveData, and sends
 * behavior reports. Both public methods return at once and do their network work in a
 * high-priority TaskPool task. getConfig refreshes the RSA public key before it sends the request.
 * It then posts the parsed response to liveData and copies the game name into EnvironmentInfo.
 * Every failure is only logged, so observers keep whatever value they last received. mockData
 * builds a fixed offline configuration of the same shape.
 */
package com.norrirel.brivovia.modules.main.index.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norrirel.brivovia.modules.main.index.model.dto.ButtonItem
import com.norrirel.brivovia.modules.main.index.model.dto.PreInstallConfigReqDTO
import com.norrirel.brivovia.modules.main.index.model.dto.PreInstallConfigRespDTO
import com.norrirel.brivovia.modules.main.index.model.dto.ReportBehaviorReqDTO
import com.brivovia.pre.lib.network.ok.SDKHttpRequest
import com.brivovia.pre.lib.task.TaskPool
import com.brivovia.pre.security.cipher.RSACipher
import com.r2.diablo.arch.biz.env.EnvironmentInfo
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.mpass.base.model.LiveDataEvent

import java.util.ArrayList

class HomeModel : ViewModel() {
    /**
     * Written only through postValue from the background task, so observers of liveData receive
     * the update on the main thread.
     */
    private val _data = MutableLiveData<PreInstallConfigRespDTO>()
    private val _eventData = MutableLiveData<LiveDataEvent>()

    /**
     * Both getters hand out the mutable backing objects, so callers can also set values on them
     * directly.
     */
    val eventData: MutableLiveData<LiveDataEvent>
        get() = _eventData

    val liveData: MutableLiveData<PreInstallConfigRespDTO>
        get() = _data

    // 本地模拟的预安装配置数据
    private fun mockData(): PreInstallConfigRespDTO {
        // Order matters here: element 0, the NOTICE button, becomes defaultButtonOfPage below and
        // also stays in buttonList, so the default button appears twice in the result.
        val list = ArrayList<ButtonItem>()
        list.add(
            ButtonItem(
                "游戏公告",
                "https://render.example/p/r/653f0c10c787c00ac29aaaac/index",
                "https://img.example/imgextra/notice-156-156.png",
                "fullScreen",
                "NOTICE"
            )
        )
        list.add(
            ButtonItem(
                "加入社群",
                "https://wsurl.cc/r9xszo?sdk_param_str=%7B%22ex%22%3A%7B%7D%2C%22showType%22%3A%22page%22%2C%20%22title%22%3A%22%22%7D\"",
                "https://img.example/imgextra/community-156-156.png",
                "normal",
                "COMMUNITY"
            )
        )
        list.add(
            ButtonItem(
                "专区动态",
                "sdk_shequ",
                "https://img.example/imgextra/zone-trends-156-156.png",
                "sdkColumn",
                "ZONE_TRENDS"
            )
        )
        list.add(
            ButtonItem(
                "热门活动",
                "https://render.example/p/r/65489379fb2e0b102ecfe7c6/index",
                "https://img.example/imgextra/hot-activity-156-156.png",
                "normal",
                "HOT_ACTIVITY"
            )
        )
        list.add(
            ButtonItem(
                "分享游戏",
                "https://builds.example/download/miniclient_release.apk",
                "https://img.example/imgextra/share-156-156.png",
                "normal",
                "SHARE"
            )
        )
        // Arguments are positional and follow the constructor order: gameId, gameName, seconds,
        // packageTime, publishText, openDownloadText, default button, full button list.
        return PreInstallConfigRespDTO(
            3112663,
            "晶核",
            107200L,
            1689513600000L,
            "公测定档7月12日，届时可直接升级成完整游戏包",
            "完整游戏包已经发布，请重启app进行更新",
            list[0],
            list
        )
    }

    fun getConfig(gameId: Int, gamePkg: String) {
        TaskPool.postNetworkTaskHigh {
            // The key refresh must succeed before the config request goes out; if it fails,
            // nothing is posted and no request is sent.
            val result = RSACipher.getInstance().updatePublicKey()
            if (!result) {
                L.e("updatePublicKey#doFailureWithCode failure }")
                return@postNetworkTaskHigh
            }
            // Only gameId is set on the request; gamePkg does not reach it.
            val req = PreInstallConfigReqDTO().also {
                it.gameId = gameId
            }
            val resp = SDKHttpRequest
                .thisService("preinstall.config")
                .jsonData(req)
                .post()
            // resp may be null, so the log uses safe calls and prints null for code and msg in
            // that case.
            if (resp == null || !resp.success()) {
                L.e("getConfig#doFailureWithCode code:${resp?.code()}, msg:${resp?.msg()}")
                return@postNetworkTaskHigh
            }
            // A body that cannot be read as PreInstallConfigRespDTO ends the task silently, with
            // no log line.
            val rspData: PreInstallConfigRespDTO = resp.get(PreInstallConfigRespDTO::class.java) ?: return@postNetworkTaskHigh
            // The global game name is set before the value is posted, so observers that read
            // EnvironmentInfo see the new name.
            EnvironmentInfo.gameName = rspData.gameName
            _data.postValue(rspData)
        }
    }

    /**
     * Fire-and-forget: the caller gets no result, and both outcomes are only written to the error
     * log.
     */
    fun reportBehavior(scene: String) {
        TaskPool.postNetworkTaskHigh {
            val req = ReportBehaviorReqDTO().also {
                it.scene = scene
            }
            val resp = SDKHttpRequest
                .thisService("preinstall.reportBehavior")
                .jsonData(req)
                .post()
            if (resp == null || !resp.success()) {
                L.e("reportBehavior#doFailureWithCode code:${resp?.code()}, msg:${resp?.msg()}")
                return@postNetworkTaskHigh
            }
            L.e("reportBehavior#doSuccess code:${resp.code()}, msg:${resp.msg()}")
        }
    }
}
