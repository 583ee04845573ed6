/*
 * Tests the timer path of the upgrade check. After the start, the test switches UpgradeFacade to a
 * multi-process configuration and starts UpgradeCheckTimer. It then fires each scheduled alarm by
 * hand after moving the clock forward, and counts the upgrade requests that reach the gateway's
 * server.
 */
package com.r2.diablo.appbundle.upgrade.alarm

import android.app.AlarmManager
import android.os.SystemClock
import com.r2.diablo.appbundle.upgrade.UpgradeCheckTimer
import com.r2.diablo.appbundle.upgrade.UpgradeConfiguration
import com.r2.diablo.appbundle.upgrade.UpgradeFacade
import com.r2.diablo.appbundle.upgrade.UpgradeGateway
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The periodic alarm reschedules itself and fires the check once its interval has passed. */
@RunWith(RobolectricTestRunner::class)
class UpgradeAlarmTest {
    private val gateway = UpgradeGateway()

    @After
    fun stop() = gateway.server.stop()

    @Test
    fun theAlarmReschedulesAndChecksOnceTheIntervalHasPassed() {
        gateway.startApp()
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        assertNull(alarms.peekNextScheduledAlarm()) // the app's single-process configuration runs no alarm

        // a multi-process configuration (ratio 60: alarm every 15 s, event every 60 s, check every 60 s × auto_check_hour 10)
        UpgradeFacade.init(UpgradeConfiguration.Builder().supportMultiProcess(true).accelerationRatio(60).build())
        // settle() lets the timer's scheduling run, so an alarm is pending before the loop reads
        // it.
        UpgradeCheckTimer().start()
        settle()
        for (expected in 1..2) { // the first tick passes the event's interval only, the second the check's too
            val alarm = alarms.nextScheduledAlarm!!
            // Each tick moves the clock 301 s. One tick (301 s) passes the 60 s event interval but
            // not the 600 s check interval, so the count stays at the start's 1. Two ticks (602 s)
            // pass 600 s and add the second check.
            SystemClock.sleep(301_000)
            alarm.operation!!.send()
            settle()
            // Firing the alarm must schedule the next one before the check count is read.
            assertTrue(waitFor { alarms.peekNextScheduledAlarm() != null })
            Thread.sleep(300)
            assertTrue(waitFor { gateway.checks() == expected })
        }
        // The last rescheduled alarm lies in the future, so the timer keeps running after the
        // second check.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime > System.currentTimeMillis())
    }
}
