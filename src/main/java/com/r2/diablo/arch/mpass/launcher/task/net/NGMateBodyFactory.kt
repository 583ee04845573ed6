/*
 * Holds a lazily created, synchronized singleton. Its appendDynamicParmerters writes the current
 * network type and the account sid into a caller-owned JSON object in place, replacing any earlier
 * "network" and "sid" entries. A null object is left as it is.
 */
package com.r2.diablo.arch.mpass.launcher.task.net

import com.alibaba.fastjson.JSONObject
import com.r2.diablo.arch.biz.account.AccountInfo
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.util.NetworkUtil
import kotlin.LazyThreadSafetyMode

class NGMateBodyFactory {

    companion object {

        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NGMateBodyFactory() }
    }
    /**
     * 更新动态数据到ng-mate
     */
    fun appendDynamicParmerters(mNGMateJsonObject: JSONObject?) {
        if (mNGMateJsonObject != null) {
            val sid = AccountInfo.instance.sid
            var nt = NetworkUtil.getNetworkType(EnvironmentSettings.getInstance().application)
            mNGMateJsonObject["network"] = nt
            mNGMateJsonObject["sid"] = AccountInfo.instance.sid
        }

    }


}
