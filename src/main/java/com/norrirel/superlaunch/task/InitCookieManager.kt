/*
 * Sets the WebView data directory suffix where allowed, then passes the application to a_2.n.
 */
package com.norrirel.superlaunch.task

import android.os.Build
import android.webkit.WebView
import anetwork.channel.cookie.a_2
import com.r2.diablo.arch.library.base.GlobalConfig
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.base.DiablobaseApp

internal class InitCookieManager : TaggedTask(TAG) {

    companion object {
        const val TAG = "InitCookieManager"
    }

    /**
     * This applies only on API 28 and up in the main process. setDataDirectorySuffix throws if a
     * WebView was already used in this process, and any throwable is logged so that run still
     * reaches a_2.n.
     */
    private fun webViewTarget28Support() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ProcessManager.getInstance().isMainProcess) {
                WebView.setDataDirectorySuffix(GlobalConfig.APPLICATION_PACKAGE_NAME)
            }
        } catch (t: Throwable) {
            L.e(t)
        }
    }

    override fun run() {
        webViewTarget28Support()
        a_2.n(DiablobaseApp.getInstance().application)
    }
}
