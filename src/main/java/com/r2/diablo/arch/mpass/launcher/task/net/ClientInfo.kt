/*
 * Builds the client-description JSON sent with network requests. buildClientInfo fills fixed
 * caller, OS, version and API-version values, reads the uuid, channel, IMEI and utdid from shared
 * singletons, and nests a second object from buildClientExtInfo under the "ex" key. That nested
 * object holds the screen size, the Build brand, model and SDK level, the MAC, the IMSI and the
 * package name. Each call reads these values again and returns a new fastjson JSONObject, and both
 * methods take the application from EnvironmentSettings for the device lookups.
 */
package com.r2.diablo.arch.mpass.launcher.task.net

import android.os.Build
import com.alibaba.fastjson.JSONObject
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.util.ChannelUtil
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.base.DiablobaseApp

class ClientInfo {

    val CONST_CLIENT_CALLER = "caller"
    val CONST_CLIENT_OS = "os"
    val CONST_CLIENT_VERSION = "ver"
    val CONST_CLIENT_VERSION_CODE = "vc"
    val CONST_CLIENT_UUID = "uuid"
    val CONST_CLIENT_UTDID = "utdid"
    val CONST_CLIENT_CHANNEL = "ch"
    val CONST_CLIENT_EXTRA = "ex"
    val CONST_CLIENT_IMEI = "imei"
    val CONST_CLIENT_API_VER = "apiVer"

    /**
     * The nested object carries CLIENT_PARAM_APP_ID under this key.
     */
    val KEY_ACCOUNT_APP_ID = "appId"
    val CLIENT_PARAM_APP_ID = "112"

    private fun buildClientExtInfo(clientEx: JSONObject?): JSONObject {
        val app = EnvironmentSettings.getInstance().application
        val json = JSONObject()
        // Numbers are stored as strings, so a width of 1080 becomes "1080", like the other string
        // values in the object.
        json["width"] = DeviceUtil.getScreenWidth().toString() + ""
        json["height"] = DeviceUtil.getScreenHeight().toString() + ""
        json["brand"] = Build.BRAND
        json["model"] = Build.MODEL
        json["appName"] = "jy_yzb"
        json["mac"] = DeviceUtil.getMacAddress(app)
        json["apiLevel"] = Build.VERSION.SDK_INT.toString() + ""
        json["imsi"] = DeviceUtil.getDeviceIMSI(app)
        json["build"] = "@0123456789"
        json["packageName"] = app.packageName
        json[KEY_ACCOUNT_APP_ID] = CLIENT_PARAM_APP_ID
        return json
    }

    fun buildClientInfo(clientEx: JSONObject?): JSONObject? {
        val app = EnvironmentSettings.getInstance().application
        val json = JSONObject()

        json[CONST_CLIENT_CALLER] = "yzb-native"
        json[CONST_CLIENT_OS] = "android"
        json[CONST_CLIENT_VERSION] = "1.1.157"
        json[CONST_CLIENT_VERSION_CODE] = 3.toString()
        json[CONST_CLIENT_UUID] = DiablobaseApp.getInstance().options.uuid
        json[CONST_CLIENT_CHANNEL] = ChannelUtil.getChannelId()
        json[CONST_CLIENT_IMEI] = DeviceUtil.getDeviceIMEI(app)
        json[CONST_CLIENT_UTDID] = DeviceUtil.getUtdid()
        json[CONST_CLIENT_API_VER] = "1.1"
        json[CONST_CLIENT_EXTRA] = buildClientExtInfo(clientEx)
        return json
    }

}
