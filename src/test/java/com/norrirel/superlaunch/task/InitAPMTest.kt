/*
 * Starts the APM after registering a recording listener and LaunchStat, then builds an activity
 * and drains the main looper so the launch stages fire. The recorder must see the exact stage
 * sequence, and LaunchStat must log its duration line.
 */
package com.norrirel.superlaunch.task

import android.app.Activity
import android.os.Looper
import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.arch.mpass.launcher.stat.LaunchStat
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.base.TestOptions
import com.taobao.application.common.Apm
import com.taobao.application.common.ApmManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Job: InitAPM starts the APM, whose launch stages reach LaunchStat, which logs the durations. */
@RunWith(RobolectricTestRunner::class)
class InitAPMTest {

    @Test
    fun launchStagesReachTheListeners() {
        // Recorded before anything else so that LaunchStat's durations have a start.
        LaunchStat.recordLaunchStartTime()
        DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute()
        LauncherParam.init()
        val stages = ArrayList<Int>()
        val listener = Apm.OnAppLaunchListener { _, stage -> stages.add(stage) }
        ApmManager.addAppLaunchListener(listener)
        ApmManager.addAppLaunchListener(LaunchStat.getInstance())

        InitAPM().execute()
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Removed before asserting so the recorder gets no stages from later tests.
        ApmManager.removeAppLaunchListener(listener)

        assertEquals(listOf(0, 1, 2, 4), stages)
        // Matches any LaunchStat log line that carries the duration label.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("LaunchStat") && it.msg.contains("可见到交互耗时") })
    }
}
