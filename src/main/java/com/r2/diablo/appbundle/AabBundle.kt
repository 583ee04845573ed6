/*
 * Installs a dynamic feature on a background coroutine and reports the outcome through an
 * AabModulesLoadCallBack. startInstall launches in GlobalScope and awaits startInstallFeature,
 * which wraps an AppBundleInstallCall and suspends until that call responds. Success hands the
 * callback the module found by feature name, and every other outcome sends it a failure message.
 */
package com.r2.diablo.appbundle

import android.os.Bundle
import com.r2.diablo.middleware.core.AabModules
import com.r2.diablo.middleware.core.AabModulesLoadCallBack
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object AabBundle {

    fun startInstall(featureName: String, loadType : AppBundleLoadType, callBack: AabModulesLoadCallBack) {
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so callBack is
        // invoked off the main thread.
        GlobalScope.launch {
            val result: Bundle? = try {
                startInstallFeature(featureName, loadType)
            } catch (e: Exception) {
                // The exception is swallowed so the failure is reported through callBack instead
                // of escaping the launched coroutine.
                null
            }
            // The outcome is read only from the "installResult" entry that AppBundleInstallCall
            // puts into the result Bundle; a failed install call gives no result.
            if (result != null && result.containsKey("installResult")) {
                val event = result.getSerializable("installResult") as DynamicFeatureInstallerEvent?
                if (event != null) {
                    if (event.isSuccess) {
                        callBack.onSuccess(AabModules.getAabModule(featureName))
                    } else {
                        callBack.onFailed(event.message)
                    }
                } else {
                    callBack.onFailed("安装Bundle:${featureName}失败!")
                }
            } else {
                callBack.onFailed("安装Bundle:${featureName}失败!")
            }
        }
    }

    suspend fun startInstallFeature(featureName: String, loadType : AppBundleLoadType): Bundle {
        val call: AppBundleInstallCall<Bundle> = AppBundleInstallCall<Bundle>(featureName, loadType)
        return try {
            call.awaitNullable().data
        } catch (e: Exception) {
            // Rethrows e only after resuming on Dispatchers.Default, so the caller's try/catch
            // receives it as an ordinary exception.
            suspendAndThrowException(e)
        }
    }
}
