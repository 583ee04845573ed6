/*
 * Declares a hook that binds an application and launch options.
 */
package com.norrirel.superlaunch.bootstrap

import android.app.Application

interface IAppDelegate {

    fun bindApp(application: Application?, options: Options?)

}
