/*
 * Implements BundleCall for installing one named feature. If the feature is already installed,
 * enqueue builds a success event itself and responds synchronously on the caller's thread.
 * Otherwise it delegates to DynamicFeatureUtils.startInstallFeature and responds when the listener
 * fires. A successful response always carries a Bundle with an "installResult" entry. cancel does
 * nothing and isCanceled is always false.
 */
package com.r2.diablo.appbundle

import android.os.Bundle
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent
import com.r2.diablo.middleware.installer.DynamicFeatureUtils

class AppBundleInstallCall<T>(private  val bundleName : String, private val loadType : AppBundleLoadType)
    : BundleCall<T> {
    /**
     * On the installed path this is set after the callback runs, and on the install path before
     * it.
     */
    private var executed = false

    override fun enqueue(callback: BundleCallBack<T>?) {
        //  判断当前bundle是否已经安装
        val isInstalled : Boolean = DynamicFeatureUtils.isInstallFeature(bundleName)
        if (isInstalled) {
            val event = DynamicFeatureInstallerEvent()
            event.isSuccess = true
            // The synthetic event lists only bundleName as its module.
            event.modules = listOf(bundleName)

            var result = Bundle()
            result.putSerializable("installResult", event)
            callback?.onResponse(this, BundleResponse.create(bundleName, result))
            executed = true
        } else {
                // The silent flag is true only for LOAD_INSTALL_SILENCE.
                DynamicFeatureUtils.startInstallFeature(bundleName, (loadType == AppBundleLoadType.LOAD_INSTALL_SILENCE), object : IResultListener() {
                    override fun onResult(result : Bundle?) {
                        executed = true
                        if (result != null && result.containsKey("installResult")) {
                            callback?.onResponse(this@AppBundleInstallCall, BundleResponse.create(bundleName, result))
                        } else {
                            // A null result, or one lacking "installResult", becomes a failure
                            // with this fixed exception.
                            callback?.onFailure(this@AppBundleInstallCall, Exception("Network is not available"))
                        }
                    }
                })
        }
    }

    override fun isExecuted(): Boolean {
        return executed
    }

    /**
     * Left empty, so cancelling a coroutine in awaitNullable does not stop an install already
     * started.
     */
    override fun cancel() {

    }

    override fun isCanceled(): Boolean {
        return false
    }
}
