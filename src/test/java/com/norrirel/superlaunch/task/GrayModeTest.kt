/*
 * Checks the three gray mode settings read from Orange's gray_day namespace. Mode 1 greys a fresh
 * activity's window with a hardware layer, mode 2 greys only the listed fragment pages, and the
 * mode does nothing when the day switch is off. Each step rewrites the config file and forces a
 * reread before new views are built.
 */
package com.norrirel.superlaunch.task

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.base.TestOptions
import com.taobao.orange.OrangeConfig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: gray mode, started with Orange, greys windows or listed pages on the configured days only. */
@RunWith(RobolectricTestRunner::class)
class GrayModeTest {
    /**
     * Its simple class name is what gray_vc_name lists in mode 2.
     */
    class MourningPage : Fragment() {
        override fun onCreateView(i: android.view.LayoutInflater, c: android.view.ViewGroup?, s: android.os.Bundle?) = View(i.context)
    }

    @get:Rule
    val folder = TemporaryFolder()

    private fun dayConfig(text: String) {
        // The file's path was given to Orange through the orange.configs property, so this rewrite
        // plus forceCheckUpdate swaps the live config.
        folder.root.resolve("configs.json").writeText("""{"gray_day":{"gray_day":$text}}""")
        OrangeConfig.getInstance().forceCheckUpdate()
    }

    private fun windowLayer() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().window.decorView.layerType

    private fun pageLayer(): Int {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = MourningPage()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page.requireView().layerType
    }

    @Test
    fun greyOnMourningDaysOnly() {
        // Orange is pointed at the local file rather than a server, and DiabloStart runs before
        // InitOrangeConfig.
        System.clearProperty("orange.server")
        System.setProperty("orange.configs", folder.root.resolve("configs.json").path)
        dayConfig("""{"day_switch":false}""")
        DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute()
        InitOrangeConfig().execute()

        assertEquals(View.LAYER_TYPE_NONE, windowLayer())
        dayConfig("""{"day_switch":true,"day_mode":1}""")
        assertEquals(View.LAYER_TYPE_HARDWARE, windowLayer())
        dayConfig("""{"day_switch":true,"day_mode":2,"gray_vc_name":["MourningPage"]}""")
        // In mode 2 the window stays plain and only the MourningPage view gets the hardware layer.
        assertEquals(View.LAYER_TYPE_NONE, windowLayer())
        assertEquals(View.LAYER_TYPE_HARDWARE, pageLayer())
        dayConfig("""{"day_switch":false,"day_mode":2,"gray_vc_name":["MourningPage"]}""")
        assertEquals(View.LAYER_TYPE_NONE, pageLayer())
        // An empty mode falls back to the default, off.
        dayConfig("""{"day_switch":true,"day_mode":""}""")
        assertEquals(View.LAYER_TYPE_NONE, windowLayer())
    }
}
