/*
 * Enriches a log map with cached device and app fields, a client timestamp and page context, then
 * sends it to DiabloTechMonitor under the ppgame type. Client fields are gathered once, on the
 * first commit, and reused afterwards; the map passed in is modified in place.
 */
package com.r2.diablo.arch.mpass.base.stat

import android.annotation.SuppressLint
import android.os.Build

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.util.NetworkUtil
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.sdk.pagechain.PageChainManager
import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor

import java.text.SimpleDateFormat
import java.util.Date

object TechMonitor {
    private val BIZ_SDK_TYPE: String = "ppgame"
    /**
     * Set before the fields are read, so if reading them throws, later commits do not try again.
     */
    private var hasInit = false
    private val BIZ_SDK_VERSION_NAME = "sdkVer"
    private val BIZ_SDK_PKG = "pkg"
    private val BIZ_CHANNEL = "ch"
    private val BIZ_OS = "osVer"
    private val BIZ_UUID = "uuid"
    private val BIZ_OAID = "oaid"
    private val BIZ_NET_TYPE = "network"

    private val BIZ_MODEL = "model"
    private val BIZ_BRAND = "brand"
    private val BIZ_API_VER = "apiVer"


    private val BIZ_CLIENT_TIME = "ct"
    @SuppressLint("SimpleDateFormat")
    private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    private val clientMap = hashMapOf<String, String>()

    private fun initBizClient() {
        hasInit = true
        clientMap.run {
            put(BIZ_SDK_VERSION_NAME, "1.1.157")
            put(BIZ_SDK_PKG, DiablobaseApp.getInstance().options.applicationPackageName)
            put(BIZ_CHANNEL, DiablobaseApp.getInstance().options.channelId)
            put(BIZ_OS, Build.VERSION.RELEASE)
            put(BIZ_UUID, DiablobaseApp.getInstance().options.uuid)
            // Network type is captured once at first commit, so later network changes are not
            // reflected.
            put(BIZ_NET_TYPE, NetworkUtil.getNetworkType(EnvironmentSettings.getInstance().application))
            put(BIZ_MODEL, Build.MODEL)
            put(BIZ_BRAND, Build.BRAND)
            put(BIZ_API_VER, Build.VERSION.SDK_INT.toString())
        }
    }

    fun buildClientTime(): String? {
        return TIME_FORMAT.format(Date())
    }

    fun commit(logMap : HashMap<String, String?> ) {
        if (!hasInit) {
            initBizClient()
        }
        // Client fields overwrite any same-named keys in the caller's map.
        logMap.putAll(clientMap)
        logMap[BIZ_CLIENT_TIME] = buildClientTime()

        val currentNode = PageChainManager.getInstance().currentPageNode
        if (currentNode != null) { // fill missing spm values from the current page
            if (!logMap.containsKey(KEY_SPM_A)) {
                logMap[KEY_SPM_A] = currentNode.manualSpmA
            }
            if (!logMap.containsKey(KEY_SPM_B)) {
                logMap[KEY_SPM_B] = currentNode.pageName
            }
        }

        // Falls back to spmc; if spmc is also absent, action is stored as null.
        if(!logMap.containsKey(KEY_ACTION)){
            logMap.put(KEY_ACTION, logMap[KEY_SPM_C])
        }

        DiabloTechMonitor.commit(
            BIZ_SDK_TYPE,
            logMap
        )
    }
}
