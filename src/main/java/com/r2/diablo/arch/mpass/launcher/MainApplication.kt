/*
 * Fills AppDelegate's initializeApp hook by calling its initializeApp overload with a freshly
 * built AppOptions.
 */
package com.r2.diablo.arch.mpass.launcher

import com.r2.diablo.arch.mpass.launcher.startup.AppDelegate
import com.r2.diablo.arch.mpass.launcher.startup.AppOptions

/**
 * The app's Application, named in the manifest: it starts the launch with the default options.
 */
class MainApplication : AppDelegate() {

    override fun initializeApp() {
        initializeApp(AppOptions())
    }
}
