/*
 * Checks that a yzb pull-up link with pageType=notice is turned by the launcher into a
 * MainActivity start, after which the launcher finishes. The started intent is built into a real
 * MainActivity, and its back-stack top must be NoticePage showing the link's title. NoticePage is
 * declared here only to be the page the link names.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.FragmentHelper
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher opens the pull-up link's page, else Home, in MainActivity, and finishes. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    class NoticePage : BaseFragment() {
        /**
         * Returning null leaves the choice of host activity to the navigation layer. The test
         * expects the page to land in MainActivity.
         */
        override fun getHostActivity(): Class<*>? = null

        /**
         * The page shows its "title" argument, so the link's title=Hello can be seen on screen.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(inflater.context).apply { text = bundleArguments.getString("title") }
    }

    private fun top(host: MainActivity): BaseFragment? {
        settle()
        return FragmentHelper.getBackStackTopFragment(host.supportFragmentManager)
    }

    @Test
    fun aPullUpLinkOpensItsPageInMainActivity() {
        // The link's pageType=notice names this PageType, whose class is NoticePage.
        Navigation.PageType("notice", "Notice", NoticePage::class.java.name)
        val launcher = launch("yzb://web.app.example/open?pageType=notice&title=Hello")
        tap()
        // The launcher finishes as soon as it has handed the link on.
        assertTrue(launcher.isFinishing)
        // the activity the launcher started, created as Android would
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val host = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The title query parameter must arrive in the fragment's bundle arguments.
        assertEquals("Hello", (top(host)!!.view as TextView).text)
    }
}
