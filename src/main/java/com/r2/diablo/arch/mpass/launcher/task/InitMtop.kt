/*
 * Configures DiablobaseData for MTOP and adds an ngMeta public parameter to mtop retrofit
 * requests. run() builds the settings from the app options, initializes DiablobaseData, then calls
 * initMtopRetrofit(). That method builds a client-info JSON object once and registers a factory
 * that refreshes its dynamic fields before each request. The isInit flag makes later run() calls
 * on the same instance return early.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.alibaba.fastjson.JSONObject
import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.IPublicParamFactory
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody
import com.r2.diablo.arch.mpass.launcher.task.net.ClientInfo
import com.r2.diablo.arch.mpass.launcher.task.net.NGMateBodyFactory
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.data.DiablobaseData
import com.r2.diablo.base.data.DiablobaseDataSettings

/**
 * 初始化 DiablobaseData 的 MTOP 配置，并注入 ngMeta 公共参数
 */
class InitMtop : TaggedTask("InitMtop") {

    companion object {
        const val TAG = "InitMtop"
    }

    /**
     * Set only after both initialize and factory registration finish, so an exception in either
     * leaves it false and a later run() tries again.
     */
    private var isInit: Boolean = false

    /**
     * Built once and shared by every request: each factory call passes this same object to
     * appendDynamicParmerters before serializing it.
     */
    private var mNGMateJsonObject: JSONObject? = null

    // 格式：appKey@appName_android_appVersion
    private val ttid: String
        get() {
            return (DiablobaseApp.getInstance().options.appKey + "@" + DiablobaseApp.getInstance()
                .options.appName
                    + "_android_" + DiablobaseApp.getInstance().options.appVersion)
        }

    /**
     * mtop retrofit 自定义注入 ngMeta 公共参数
     */
    private fun initMtopRetrofit() {
        mNGMateJsonObject = ClientInfo().buildClientInfo(null)

        // Registered under the key "ngMeta"; the returned string is the JSON text of the shared
        // object.
        RequestBody.addClientParamsFactory("ngMeta", object : IPublicParamFactory {
            override fun createPublicParam(): String? {
                // 每次请求前追加动态参数
                NGMateBodyFactory.instance
                    .appendDynamicParmerters(mNGMateJsonObject)
                // Yields null when the object is null.
                return mNGMateJsonObject?.toJSONString()
            }
        })
    }

    override fun run() {
        if (isInit) {
            return
        }
        val settings: DiablobaseDataSettings = DiablobaseDataSettings.Builder()
            .setClientConfig(HashMap<String, String>())
            .setEnabledMasoX(false)
            .setParameters(HashMap())
            .setEnabledMTop(true)
            .setOnlineAppKeyIndex(0)
            .setDailyAppKeyIndex(2)
            .setEnvType(DiablobaseApp.getInstance().options.mTopEnv)
            .setInstanceId(DiablobaseApp.getInstance().options.appName)
            .setTtid(ttid)
            .build()
        DiablobaseData.getInstance().initialize(settings)
        initMtopRetrofit()
        isInit = true
    }
}
