/*
 * Gathers device, identity, app and network attributes into one cached Gson JsonObject.
 * getClientParams builds it on the first call through initClientParams, then returns that same
 * mutable object every time. Calling initClientParams again rewrites each key in place, because
 * addProperty replaces an existing value. That refreshes values such as network type, while CPU
 * and screen size come from their caches.
 */
package com.r2.diablo.arch.mpass.base.net

import android.os.Build
import android.text.TextUtils
import com.google.gson.JsonObject
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.arch.library.base.util.NetworkUtil
import com.r2.diablo.base.DiablobaseApp

object MGClientInfo {

    private const val CLIENT_OSVER = "osver"

    private const val CLIENT_BRAND = "brand"

    private const val CLIENT_MODEL = "mode"

    private const val CLIENT_CPU = "cpu"

    private const val CLIENT_IMEI = "imei"

    private const val CLIENT_IMSI = "imsi"

    private const val CLIENT_MAC = "mac"

    private const val CLIENT_PIXELS = "pixels"

    private const val CLIENT_NET_TYPE = "nt"

    private const val CLIENT_UUID = "uuid"

    private const val CLIENT_UT = "ut"

    private const val CLIENT_CHANNEL = "ch"

    private const val CLIENT_VERSION_NAME = "vn"

    private const val CLIENT_VERSION_CODE = "vc"

    private const val CLIENT_OAID = "oaid"

    private const val CLIENT_TERMINAL = "terminal"

    private const val CLIENT_PACKAGE_NAME = "pkg"

    /**
     * Cached across initializations. Only an empty value triggers a fresh DeviceUtil lookup, so an
     * empty result is retried on the next call.
     */
    private var mCpu: String = ""

    private var mPixels: String = ""

    private var clientJSONObject: JsonObject = JsonObject()

    private var hasInit = false

    fun initClientParams() {
        val context = DiablobaseApp.getInstance().applicationContext
        clientJSONObject.addProperty(CLIENT_OSVER, Build.VERSION.RELEASE)
        clientJSONObject.addProperty(CLIENT_BRAND, Build.BRAND)
        clientJSONObject.addProperty(CLIENT_MODEL, Build.MODEL)
        if (TextUtils.isEmpty(mCpu)) {
            mCpu = DeviceUtil.getCpu()
        }
        clientJSONObject.addProperty(CLIENT_CPU, mCpu)

        if (TextUtils.isEmpty(mPixels)) {
            // Width by height of the real screen, so 1080 and 2400 give "1080x2400".
            mPixels = DeviceUtil.getRealScreenWidth().toString() + "x" + DeviceUtil.getRealScreenHeight()
        }
        clientJSONObject.addProperty(CLIENT_PIXELS, mPixels)

        clientJSONObject.addProperty(CLIENT_UUID, DiablobaseApp.getInstance().options.uuid)
        clientJSONObject.addProperty(CLIENT_UT, DiablobaseApp.getInstance().options.utdid)
        clientJSONObject.addProperty(CLIENT_CHANNEL, DiablobaseApp.getInstance().options.channelId)
        // Version name and code are fixed literals here, not read from the installed package.
        clientJSONObject.addProperty(CLIENT_VERSION_NAME, "1.1.157")
        clientJSONObject.addProperty(CLIENT_VERSION_CODE, 3)
        clientJSONObject.addProperty(CLIENT_TERMINAL, "android")
        clientJSONObject.addProperty(CLIENT_NET_TYPE, NetworkUtil.getNetworkType(EnvironmentSettings.getInstance().application))
        clientJSONObject.addProperty(CLIENT_PACKAGE_NAME, EnvironmentSettings.getInstance().application.packageName)
        // Set only after every property is written, so getClientParams stops rebuilding from then
        // on.
        hasInit = true
    }

    fun getClientParams(): JsonObject {
        if (!hasInit) {
            initClientParams()
        }
        return clientJSONObject
    }

}
