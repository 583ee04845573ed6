/*
 * Routes navigation whose target class lives in a dynamic feature split, installing that split
 * first when needed. intercept resolves the target class to a split name. An empty name passes the
 * action through unchanged. An installed split gets its name attached to the action and proceeds
 * at once. A missing split is installed on a GlobalScope coroutine and proceeds only after a
 * successful install event, so intercept itself returns false immediately. If the install throws
 * or reports failure, the chain is not proceeded and navigationActionCallback is not called from
 * here.
 */
package com.r2.diablo.appbundle

import android.os.Bundle
import android.text.TextUtils
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.component.navigation.NavigationActionCallback
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.middleware.core.splitload.SplitLibraryLoaderHelper
import com.r2.diablo.middleware.core.splitrequest.splitinfo.SplitInfo
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent
import com.r2.diablo.middleware.installer.DynamicFeatureUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 路由拦截器，跳转目标所在的DynamicFeature未安装时，先安装再跳转
 */
class AabNavigationInterceptor: Navigation.Interceptor {
    private val TAG : String = "AabNavigation"

    /**
     * Looks up the SplitInfo that lists actionClassName as a target and returns its splitName. An
     * empty string means the class belongs to no split.
     */
    private fun getDynamicFeatureName(actionClassName: String) : String {
        val app: DiablobaseApp = DiablobaseApp.getInstance()
        val info: SplitInfo? = SplitLibraryLoaderHelper.findSplitInfoByTarget(app.applicationContext, actionClassName)
        if (info != null) {
            return info.splitName
        } else {
            L.e(TAG+"==>Nav to can not find Bundle with target $actionClassName")
        }

        return ""
    }

    override fun intercept(chain: Navigation.Interceptor.Chain, navigationActionCallback: NavigationActionCallback?): Boolean {
        val action = chain.action()
        // Stays false on the install path because any navigation there happens later, after
        // intercept has returned.
        var intercept = false
        val dFName = getDynamicFeatureName(action.targetClassName)
        if (!TextUtils.isEmpty(dFName)) {
            L.d(TAG+"==>Nav to ${action.targetClassName} of Dynamic Feature:${dFName}")
            if (DynamicFeatureUtils.isInstallFeature(dFName)) {
                L.d(TAG+"==>Nav to isInstallFeature=true")
                // Records the split name on the action under "diablo_dynamic_feature". The
                // deferred install path sets the same key before it proceeds.
                action.addStringParam("diablo_dynamic_feature", dFName)
                intercept = chain.proceed(action, navigationActionCallback)
            } else {
                L.d(TAG+"==>Nav to isInstallFeature=false")
                GlobalScope.launch {
                    val result: Bundle? = try {
                        // Uses LOAD_INSTALL, so the install is not the silent variant.
                        startInstallFeature(dFName)
                    } catch (e: Exception) {
                        L.e(TAG+"==>Nav to install of $dFName failed: ${e.message}")
                        null
                    }
                    if (result != null && result.containsKey("installResult")) {
                        val event = result.getSerializable("installResult") as DynamicFeatureInstallerEvent?
                        if (event != null) {
                            if (event.isSuccess) {
                                action.addStringParam("diablo_dynamic_feature", dFName)
                                // The result of proceed is discarded because intercept has already
                                // returned. This call runs on the coroutine's Default-dispatcher
                                // thread.
                                chain.proceed(action, navigationActionCallback)
                            }
                        }
                    }
                }
            }
        } else {
            // Targets outside any split pass straight through.
            intercept = chain.proceed(action, navigationActionCallback)
        }
        return intercept
    }

    suspend fun startInstallFeature(featureName: String): Bundle {
        val call: AppBundleInstallCall<Bundle> = AppBundleInstallCall<Bundle>(featureName, AppBundleLoadType.LOAD_INSTALL)
        return try {
            call.awaitNullable().data
        } catch (e: Exception) {
            suspendAndThrowException(e)
        }
    }
}
