/*
 * Opens the upgrade info page and the AFU test page through the gundamx framework after a real app
 * start, and presses their buttons. Robolectric records started activities without creating them,
 * so opened() builds each one. shown() finds the newest fragment of a class in the current
 * activity, and open() pushes a new fragment through FrameworkFacade and then calls shown(). The
 * first test follows the upgrade button from "Upgrade now" through the download to the installer.
 * The second downloads by URL, preloads an APK path, forces a check and clears the message area.
 */
package com.r2.diablo.appbundle.upgrade.view

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norrirel.brivovia.modules.main.index.demo.fragment.TestHomeFragment
import com.r2.diablo.appbundle.upgrade.R
import com.r2.diablo.appbundle.upgrade.UpgradeGateway
import com.r2.diablo.appbundle.upgrade.afu.TestAfuFragment
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping
import com.r2.diablo.arch.mpass.base.R as BaseR
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import alnevik.afu.core.preload.AfuPreloadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The upgrade info page and the AFU test page open through gundamx (the first from the test home page), and their buttons work. */
@RunWith(RobolectricTestRunner::class)
class UpgradePagesTest {
    private val gateway = UpgradeGateway()
    private val server = gateway.server
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun start() {
        gateway.startApp()
        opened()
    }

    /** Creates the activities the app started. */
    private fun opened() {
        // Loops because creating one activity can start another; it ends when no started activity
        // is left.
        while (true) {
            settle()
            val next = shadowOf(app).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
        }
    }

    /** Opens the page by class name (a new instance each time) and answers its view. */
    private fun open(page: Class<*>, args: Bundle = Bundle()): View {
        // Add-stack mode pushes a new page even when one of this class is already shown; the
        // second open of UpgradeInfoFragment relies on this.
        args.putInt(BaseFragment.EXTRA_KEY_MODE, BaseFragment.LAUNCHER_MODE_ADD_STACK)
        FrameworkFacade.getInstance().environment.startFragment(page.name, args)
        return shown(page)
    }

    /** The shown page of this class: its view. */
    private fun shown(page: Class<*>): View {
        settle()
        opened()
        val host = FrameworkFacade.getInstance().environment.currentActivity as FragmentActivity
        // last picks the most recently added instance, so after a second open the new page's view
        // is answered.
        return host.supportFragmentManager.fragments.last { page.isInstance(it) }.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theUpgradePageShowsTheVersionAndItsButtonFollowsTheDownload() {
        start()
        // the test home page that the developer settings open lists it
        PageRouterMapping.TEST_HOME.jumpTo()
        shown(TestHomeFragment::class.java).findViewById<View>(BaseR.id.btn_test_upgrade_info).performClick()
        var page = shown(UpgradeInfoFragment::class.java)
        assertEquals("Current version: 1.0.0", page.text(R.id.tv_upgrade_version))
        // The build line fills in only after the page loads its package info, so it is polled
        // rather than read at once.
        assertTrue(waitFor { page.text(R.id.tv_publish_date) == "Build @0123456789" }) // getpackage's info, no date
        assertEquals("Already up to date. No release notes.", page.text(R.id.tv_upgrade_status))

        // Later checks answer the POP_UP upgrade, which the reopened page shows once its check is
        // answered.
        gateway.upgrade = "POP_UP"
        page = open(UpgradeInfoFragment::class.java)
        assertTrue(waitFor { page.text(R.id.tv_upgrade_status) == "A new version is available" })
        val button = page.findViewById<TextView>(R.id.tv_upgrade_start)
        assertEquals("Upgrade now", button.text.toString())
        // The button text changes on the tap itself, then again when the download completes.
        button.performClick()
        assertEquals("Downloading…", button.text.toString())
        assertTrue(waitFor { button.text.toString() == "Install now" }) // on the download's complete notification
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action) // a user's full download installs at once
        // A second tap on "Install now" starts the installer again.
        button.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun theAfuTestPageDownloadsByUrlPreloadsAPathChecksAndLogs() {
        start()
        val url = "${server.baseUrl()}/apk/9.0.0.1.apk"
        // The service is created directly and its binder registered for its component, so the
        // page's bindService call receives a working binder.
        val binder = Robolectric.buildService(AfuPreloadService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AfuPreloadService::class.java), binder)
        val page = open(TestAfuFragment::class.java, Bundle().apply { putString(TestAfuFragment.KEY_URL, url) })
        assertTrue(page.text(R.id.text_current_version).contains("vn=1.0.0"))
        assertTrue(waitFor { page.text(R.id.text_message).contains("download success") })
        assertTrue(server.received().any { it.path == "/apk/9.0.0.1.apk" })

        // the buttons are shown only in debug builds (this one is a release): their handler runs as a tap would
        assertEquals(View.GONE, page.findViewById<View>(R.id.area_test_action).visibility)
        val fragment = (FrameworkFacade.getInstance().environment.currentActivity as FragmentActivity)
            .supportFragmentManager.fragments.last { it is TestAfuFragment } as TestAfuFragment
        // A copy of the app's own resource package serves as the APK whose path the page preloads.
        val apk = File(app.cacheDir, "afu.apk").apply { writeBytes(File("target/app-resources.ap_").readBytes()) }
        page.findViewById<EditText>(R.id.edit_path).setText(apk.path)
        // Drains the queue of started services, so the next read returns only the one the tap
        // starts.
        while (shadowOf(app).nextStartedService != null) Unit
        fragment.onClick(page.findViewById(R.id.btn_update_path))
        assertEquals(AfuPreloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        fragment.onClick(page.findViewById(R.id.btn_force_update))
        // The forced check is the gateway's second request, after the start's.
        assertTrue(waitFor { gateway.checks() == 2 })
        fragment.onClick(page.findViewById(R.id.btn_clear))
        // settle() runs the clear on the main looper before the empty message is read.
        settle()
        assertEquals("", page.text(R.id.text_message))
    }
}
