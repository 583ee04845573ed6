/*
 * Initializes MetaLog with the app key and application from DiablobaseApp and a default
 * TrackConfigure, then calls onUtInitialized straight after.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.sdk.metalog.MetaLog
import com.r2.diablo.sdk.tracker.TrackConfigure

class InitMetaLog : TaggedTask(TAG) {

    override fun run() {
        MetaLog.get().init(
            DiablobaseApp.getInstance().options.appKey,
            DiablobaseApp.getInstance().application, TrackConfigure()
        )
        MetaLog.get().onUtInitialized()
    }

    companion object {
        const val TAG = "InitMetaLog"
    }
}
