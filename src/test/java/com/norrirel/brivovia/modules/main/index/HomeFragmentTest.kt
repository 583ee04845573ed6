package com.norrirel.brivovia.modules.main.index

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norrirel.brivovia.modules.main.R
import com.norrirel.brivovia.modules.main.index.fragment.HomeFragment
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.mpass.browser.fragment.WebFragment
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import com.r2.diablo.arch.mpass.launcher.startup.launch
import com.r2.diablo.arch.mpass.launcher.startup.settle
import com.r2.diablo.arch.mpass.launcher.startup.tap
import com.r2.diablo.arch.mpass.launcher.startup.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** The Home screen, opened by the app's start (launcher → MainActivity), against the stand-in game platform. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer.start(0).pointApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun home(link: String? = null): MainActivity {
        launch(link)
        tap()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun top(host: MainActivity): BaseFragment? {
        settle()
        return FragmentHelper.getBackStackTopFragment(host.supportFragmentManager)
    }

    private fun text(host: MainActivity, id: Int) = host.findViewById<TextView>(id).text.toString()

    @Test
    fun theConfigShowsCountdownTextAndButtons() {
        val host = home()
        val home = top(host) as HomeFragment
        val buttons = host.findViewById<LinearLayout>(R.id.ly_btn)
        assertTrue(waitFor { buttons.childCount > 0 })
        assertEquals(4, buttons.childCount)
        assertEquals("Open beta on July 12", text(host, R.id.timer_desc))
        println("countdown " + text(host, R.id.count_down_timer))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.bg_home_pic).visibility)
        println("top " + top(host))
    }
}
