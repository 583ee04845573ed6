/*
 * Turns on developer tooling: Stetho through DevTool, and a lifecycle callback that attaches a
 * DevelopersTool to activities. The task itself checks no debug flag.
 */
package com.r2.diablo.arch.mpass.launcher.task

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev.DevTool
import com.r2.diablo.arch.mpass.settings.DevelopersTool
import com.r2.diablo.base.DiablobaseApp

class InitDev: TaggedTask(TAG) {

    init {
        shouldRunImmediately(true)
    }

    override fun run() {
        // The application is read from DiablobaseApp, which DiabloStart initializes.
        val application = DiablobaseApp.getInstance().application
        // Stetho
        DevTool.initStetho(application)
        // Fragment Developer Tool
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Called after each activity's onCreate, and creates a new DevelopersTool for every
            // activity. Android dispatches this callback only from API 29, so on older versions
            // nothing is attached.
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                DevelopersTool().attachToActivity(activity)
            }

            // The remaining callbacks are left empty.
            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    companion object {
        const val TAG = "InitDev"
    }
}
