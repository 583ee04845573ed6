/*
 * Initializes crashlytics with WindVane's crash-caught listener set in its settings; nothing is
 * caught here, so a failure propagates out of run.
 */
package com.norrirel.superlaunch.task

import android.taobao.windvane.extra.crash.WVUTCrashCaughtListener
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.crashlytics.ktx.crashlytics
import com.r2.diablo.base.crashlytics.ktx.crashlyticsSettings

internal class InitMotuCrash : TaggedTask(TAG) {

    companion object {
        const val TAG = "InitMotuCrash"
    }

    override fun run() {
        Diablobase.crashlytics.initialize(crashlyticsSettings {
            setCrashCaughtListener(WVUTCrashCaughtListener())
        })
    }
}
