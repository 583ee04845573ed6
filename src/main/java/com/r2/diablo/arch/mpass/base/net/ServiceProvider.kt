/*
 * Hands out cached MTop service interfaces, one per interface class, and tags the MTop instance
 * with a project header.
 */
package com.r2.diablo.arch.mpass.base.net

import androidx.collection.ArrayMap
import com.r2.diablo.arch.mpass.base.utils.Logger
import com.r2.diablo.base.data.DiablobaseData
import com.r2.diablo.base.data.mtop.MtopHelper
import mtopsdk.mtop.intf.MtopSetting

object ServiceProvider {

    private val mApiServices = ArrayMap<String, Any>()

    fun <T> getService(apiClazz: Class<T>): T {
        // Keyed by class name, so the first call creates the proxy through DiablobaseData and
        // every later call returns that instance, which matches the cast to T.
        val service = mApiServices[apiClazz.name] ?: DiablobaseData.getInstance().createMTopInterface(apiClazz)
        mApiServices[apiClazz.name] = service
        @Suppress("UNCHECKED_CAST")
        return service as T
    }

    fun setProjectEnvironment() {
        val mtop = MtopHelper.INSTANCE.getMtop()
        MtopSetting.setParam(mtop.j(), "HEADER", "EagleEye-UserData", "scm_project=brivovia_yzb")
        Logger.e("ServiceProvider", "当前设置了项目环境的标签")
    }

}
