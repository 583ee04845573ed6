/*
 * Serves the app's upgrade check from a local StandInServer and lets a test choose the answer
 * through the mutable upgrade field. The route reads that field at each request, so changing it
 * between checks changes only the later answers. startApp() launches the app and waits for its
 * first check. check() runs one manual check and blocks until either callback fires. checks()
 * counts every upgrade request received, failed ones included.
 */
package com.r2.diablo.appbundle.upgrade

import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo
import com.r2.diablo.appbundle.upgrade.util.DataCallback
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import org.junit.Assert.assertTrue
import standin.StandInServer
import java.io.File

/**
 * The stand-in server, its upgrade check answering [upgrade]: its data file (""), an upgrade of this
 * type (version 9.0.0, build b9, its APK at /apk/<type>.apk), or (null) a failure. /apk/ serves the
 * app's own resource package.
 */
class UpgradeGateway {
    /**
     * Port 0 lets the system pick a free port.
     */
    val server: StandInServer = StandInServer.start(0).pointApp()
    var upgrade: String? = ""

    init {
        server.route("/gw/mtop.diablo.middleware.afu.upgradeinfo/") {
            // The upgrade JSON is rebuilt on every request. With upgrade set to POP_UP, its
            // downloadUrl is the server's base URL plus /apk/POP_UP.apk, which the /apk/ route
            // below answers.
            val info = """{"upgrade":true,"upgradeInfo":{"type":"$upgrade"},"buildId":"b9",
                "downloadUrl":"${server.baseUrl()}/apk/$upgrade.apk","versionName":"9.0.0","versionCode":"90"}"""
            StandInServer.send(it, 200, "application/json", when (upgrade) {
                "" -> server.dataFile("mtop/mtop.diablo.middleware.afu.upgradeinfo.json")
                null -> """{"ret":["FAIL_SYS_SERVICE_FAULT::down"]}""".toByteArray()
                else -> """{"ret":["SUCCESS::ok"],"data":{"state":{"code":2000000},"data":$info}}""".toByteArray()
            })
        }
        server.route("/apk/") { StandInServer.send(it, 200, "application/octet-stream", File("target/app-resources.ap_").readBytes()) }
    }

    fun checks() = server.received().count { it.path.contains("afu.upgradeinfo") }

    /** Starts the app as a user does (consent given) until its start's upgrade check reaches the gateway. */
    fun startApp() {
        launch()
        tap()
        // Exactly one request must arrive, so every test starts from a known count of 1.
        assertTrue(waitFor { checks() == 1 })
    }
}

/** A manual check, as the upgrade page runs it; its answer (null for none). */
fun check(): UpgradeInfo? {
    var result: UpgradeInfo? = null
    var done = false
    UpgradeFacade.manualCheck(object : DataCallback<UpgradeInfo> {
        override fun onSuccess(data: UpgradeInfo?) { result = data; done = true }
        override fun onFailure(code: String?, msg: String?) { done = true }
    })
    // Blocks until either callback has run; a failure and an empty success both return null.
    assertTrue(waitFor { done })
    return result
}
