/*
 * Chooses which IAppDelegate starts the app for the current process and privacy state. The choice
 * is made by createAppDelegateInner after it sets the global package name.
 */
package com.r2.diablo.arch.mpass.launcher.state

import com.norrirel.superlaunch.bootstrap.IAppDelegate
import com.r2.diablo.arch.componnent.axis.Axis
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.mpass.launcher.startup.ChannelProcessAppDelegate
import com.r2.diablo.arch.mpass.launcher.startup.MainProcessAppDelegate
import com.r2.diablo.arch.mpass.launcher.startup.MainProcessPrivacyAppDelegate
import com.r2.diablo.arch.mpass.privacy.api.IPrivacyService

object ProvisionState {

    /**
     * Returns true only when the privacy service exists and canShowPrivacy returns true. A missing
     * service gives false.
     */
    private fun isProvisioned(): Boolean {
        val privacyService =  Axis.getService(IPrivacyService::class.java)
        return privacyService?.canShowPrivacy() == true
    }


    fun createAppDelegateInner(): IAppDelegate{
        // Assigned on every call, before the delegate is chosen.
        GlobalConfig.APPLICATION_PACKAGE_NAME = "com.yjl2.offical.dianhun.selberix"
        // Branches are checked in order. The main process with isProvisioned true gets the
        // privacy-gated delegate, and the push process gets the channel delegate. Everything else,
        // including the main process when isProvisioned is false, gets MainProcessAppDelegate.
        return when {
            ProcessManager.getInstance().isMainProcess() && isProvisioned() -> {
                MainProcessPrivacyAppDelegate()
            }
            ProcessManager.getInstance().isPushProcess() -> {
                ChannelProcessAppDelegate()
            }
            else -> {
                MainProcessAppDelegate()
            }
        }
    }

}
