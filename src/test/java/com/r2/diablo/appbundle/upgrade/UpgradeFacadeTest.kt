/*
 * Drives the upgrade flow end to end under Robolectric. Each test starts the app through
 * UpgradeGateway and waits for the start's own upgrade request to reach its server. It then flips
 * gateway.upgrade to choose the next answer and runs manual checks with check(). Finally it
 * watches what UpgradeFacade does with an upgrade: the APK download, its notification, the
 * installer intent, the force dialog and the answers to msgbroker messages. start() must come
 * first in every test, because the later checks assume the start's check has finished and its info
 * is cached.
 */
package com.r2.diablo.appbundle.upgrade

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.widget.Toast
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo
import com.r2.diablo.appbundle.upgrade.util.DataCallback
import com.r2.diablo.appbundle.upgrade.util.UpgradeUtil
import com.r2.diablo.appbundle.upgrade.view.ForceUpgradeDialog
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Jobs 1–3: the app's upgrade check from its start, against the stand-in gateway. */
@RunWith(RobolectricTestRunner::class)
class UpgradeFacadeTest {
    private val gateway = UpgradeGateway()
    private val server = gateway.server

    @After
    fun stop() = server.stop()

    /**
     * Waits on the received request rather than on a callback, so the first manual check cannot be
     * mistaken for the start's own check.
     */
    private fun start() {
        gateway.startApp()
        assertTrue(waitFor { server.received().any { it.path.contains("appbundle.upgradeinfo") } })
        assertFalse(check()!!.isUpgrade) // the data file's "no upgrade"; the start's check is over
    }

    @Test
    fun theStartChecksAndALaterCheckDownloadsTheNewerVersionOnWifi() {
        // Wi-Fi is set before start() so the app sees it from its first check onward; the download
        // awaited below then comes without any startDownload call.
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        start()
        gateway.upgrade = null
        assertFalse(check()!!.isUpgrade) // a failed check answers the last info
        gateway.upgrade = "POP_UP"
        val info = check()!!
        assertEquals("9.0.0", info.versionName)
        // Polls until the version 9.0.0 APK, served from /apk/POP_UP.apk, is found on disk as a
        // valid download for this info.
        assertTrue(waitFor { UpgradeUtil.findValidDownloadApkFile(info) != null })
        assertTrue(MsgBrokerFacade.sendMessageSync("check_popup_upgrade", null)!!.getBoolean("bool"))
    }

    @Test
    fun aUserDownloadNotifiesItsProgressAndTheInstallStartsTheInstaller() {
        start()
        gateway.upgrade = "POP_UP"
        val info = check()!!
        var kept: UpgradeInfo? = null
        // The answer is kept in a local and polled, since the callback may come after
        // getUpgradeInfo returns.
        UpgradeFacade.getUpgradeInfo(object : DataCallback<UpgradeInfo> {
            override fun onSuccess(data: UpgradeInfo?) { kept = data }
            override fun onFailure(code: String?, msg: String?) {}
        })
        assertTrue(waitFor { kept?.buildId == "b9" }) // the last check's info, without a new request
        UpgradeFacade.startDownload(info, "test")
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // The test expects the download's end to have started the installer by the time this
        // notification appears, so the started activity is read at once.
        assertTrue(waitFor { notifications.allNotifications.any { it.contentIntent != null } })
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A second, explicit install starts the installer again; settle() runs the queued
        // main-thread work before that intent is read.
        UpgradeFacade.startInstall(info, "test")
        settle()
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test
    fun aForceUpgradeShowsItsDialogAndTheForegroundAnswersToasts() {
        start()
        // Creates a resumed activity before the FORCE check, so the dialog and the toast below
        // have a foreground to show in.
        Robolectric.buildActivity(MainActivity::class.java).setup() // the activity the launcher hands on to
        gateway.upgrade = "FORCE"
        check()
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is ForceUpgradeDialog })
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // While the force dialog is showing, the popup-upgrade message answers false in its "bool"
        // key, the reverse of the POP_UP case in the Wi-Fi test.
        assertFalse(MsgBrokerFacade.sendMessageSync("check_popup_upgrade", null)!!.getBoolean("bool"))
        MsgBrokerFacade.sendMessage("show_toast_message", Bundle().apply { putString("message", "hello") })
        settle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }
}
