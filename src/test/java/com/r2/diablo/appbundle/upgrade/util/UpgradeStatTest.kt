/*
 * Tests that the upgrade's statistics reach the log upload endpoint. It drives a cached check, a
 * failed check and a download through UpgradeGateway. It then reads the business names in the
 * uploaded log bodies until all three expected ones appear or a deadline passes.
 */
package com.r2.diablo.appbundle.upgrade.util

import android.os.Looper
import com.r2.diablo.appbundle.upgrade.UpgradeFacade
import com.r2.diablo.appbundle.upgrade.UpgradeGateway
import com.r2.diablo.appbundle.upgrade.check
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration

/** The upgrade's stats (UpgradeTechStat, AfuStatReporterImpl, AfuMonitor) reach the tech monitor's log upload. */
@RunWith(RobolectricTestRunner::class)
class UpgradeStatTest {
    private val gateway = UpgradeGateway()
    private val server = gateway.server

    @After
    fun stop() = server.stop()

    /** The monitor's businesses in the logs uploaded so far. */
    private fun uploaded() = server.received().filter { it.path.contains("middleware.log") }
        .flatMap { Regex("_biz\\W+(\\w+)").findAll(URLDecoder.decode(it.bodyText(), "UTF-8")).map { m -> m.groupValues[1] }.toList() }.toSet()

    @Test
    fun aFailedCheckAndADownloadAreLoggedAndMonitored() {
        gateway.startApp()
        check() // answered by the start's check, or a new one
        gateway.upgrade = null
        check() // UpgradeTechStat → monitor "AfuLog"
        gateway.upgrade = "POP_UP"
        // a download: its stats through AfuStatReporterImpl ("bundle_upgrade"), its success through AfuMonitor
        UpgradeFacade.startDownload(check(), "test")
        // Each pass advances the main looper's clock by 10 s, so delayed uploads can run, and
        // sleeps 500 ms of real time; the whole loop stops after 20 s of real time.
        val end = System.currentTimeMillis() + 20000
        while (!uploaded().containsAll(listOf("afulog", "bundle_upgrade", "afumonitor")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            Thread.sleep(500)
        }
        // The intersection ignores any other business the logs carry, so only the three expected
        // names are compared.
        assertEquals(setOf("afulog", "bundle_upgrade", "afumonitor"), uploaded().intersect(setOf("afulog", "bundle_upgrade", "afumonitor")))
    }
}
