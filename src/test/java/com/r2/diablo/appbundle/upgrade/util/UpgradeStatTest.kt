package com.r2.diablo.appbundle.upgrade.util

import android.os.Looper
import com.r2.diablo.appbundle.upgrade.UpgradeFacade
import com.r2.diablo.appbundle.upgrade.check
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.net.URLDecoder
import java.time.Duration

/** Job 8: the upgrade's stats (UpgradeTechStat, AfuStatReporterImpl, AfuMonitor) reach the tech monitor's log upload. */
@RunWith(RobolectricTestRunner::class)
class UpgradeStatTest {
    private val server = StandInServer.start(0).pointApp()

    @After
    fun stop() = server.stop()

    /** The monitor's businesses in the logs uploaded so far. */
    private fun uploaded() = server.received().filter { it.path.contains("middleware.log") }
        .flatMap { Regex("_biz\\W+(\\w+)").findAll(URLDecoder.decode(it.bodyText(), "UTF-8")).map { m -> m.groupValues[1] }.toList() }.toSet()

    @Test
    fun aFailedCheckAndADownloadAreLoggedAndMonitored() {
        launch()
        tap()
        assertTrue(waitFor { server.received().any { it.path.contains("afu.upgradeinfo") } })
        check() // answered by the start's check, or a new one
        var reply = """{"ret":["FAIL_SYS_SERVICE_FAULT::down"]}"""
        server.route("/gw/mtop.diablo.middleware.afu.upgradeinfo/") { StandInServer.send(it, 200, "application/json", reply.toByteArray()) }
        server.route("/apk/") { StandInServer.send(it, 200, "application/octet-stream", File("target/app-resources.ap_").readBytes()) }
        check() // UpgradeTechStat → monitor "AfuLog"
        reply = """{"ret":["SUCCESS::ok"],"data":{"state":{"code":2000000},"data":{"upgrade":true,"upgradeInfo":{"type":"POP_UP"},
            "buildId":"b9","downloadUrl":"${server.baseUrl()}/apk/9.apk","versionName":"9.0.0","versionCode":"90"}}}"""
        // a download: its stats through AfuStatReporterImpl ("bundle_upgrade"), its success through AfuMonitor
        UpgradeFacade.startDownload(check(), "test")
        val end = System.currentTimeMillis() + 20000
        while (!uploaded().containsAll(listOf("afulog", "bundle_upgrade", "afumonitor")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            Thread.sleep(500)
        }
        assertEquals(setOf("afulog", "bundle_upgrade", "afumonitor"), uploaded().intersect(setOf("afulog", "bundle_upgrade", "afumonitor")))
    }
}
