/*
 * Points Orange at a local file, loads it through InitOrangeConfig, then subscribes to config
 * update events before changing the file, so only the change is recorded. Values are read back
 * through the remote config reader, with defaults for missing keys. The second test checks
 * ChannelComPare's operators.
 */
package com.norrirel.superlaunch.task

import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.TestOptions
import com.r2.diablo.base.components.EventBus
import com.r2.diablo.base.config.ConfigUpdateEvent
import com.r2.diablo.base.config.DiablobaseRemoteConfig
import com.taobao.orange.OrangeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: remote config through InitOrangeConfig; a changed config reaches the app's readers. */
@RunWith(RobolectricTestRunner::class)
class InitOrangeConfigTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aConfigChangeIsPublishedAndRead() {
        val file = folder.newFile("configs.json")
        file.writeText("""{"diablobase_config":{"limit":"1"}}""")
        System.clearProperty("orange.server")
        System.setProperty("orange.configs", file.path)
        DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute()
        InitOrangeConfig().execute()
        OrangeConfig.getInstance().forceCheckUpdate()
        // The stored string "1" comes back as an Int, typed by the default 0.
        assertEquals(1, DiablobaseRemoteConfig.getInstance().getValue("limit", 0))
        val events = ArrayList<String>()
        // Subscribed only after the first load, so the initial namespace does not count as an
        // event.
        DiablobaseApp.getInstance().get(EventBus::class.java)
            .subscribe(ConfigUpdateEvent::class.java) { events.add(it.payload.config) }

        file.writeText("""{"diablobase_config":{"limit":"5"}}""")
        OrangeConfig.getInstance().forceCheckUpdate()
        // rule: an unchanged namespace is not published again
        OrangeConfig.getInstance().forceCheckUpdate()

        assertEquals(listOf("diablobase_config"), events)
        assertEquals(5, DiablobaseRemoteConfig.getInstance().getValue("limit", 0))
        assertEquals(7, DiablobaseRemoteConfig.getInstance().getValue("missing", 7))
        assertEquals("d", OrangeConfig.getInstance().getConfig("diablobase_config", "missing", "d"))
    }

    /** Rule: each candidate operator decides as its name says; numbers compare as numbers. */
    @Test
    fun channelCandidateRules() {
        val c = ChannelComPare()
        assertTrue(c.equals("9", "9") && c.equalsNot("9", "10"))
        // fuzzy is a substring test: "ch_1001" contains "100" but not "2".
        assertTrue(c.fuzzy("ch_1001", "100") && !c.fuzzyNot("ch_1001", "100") && c.fuzzyNot("ch_1001", "2"))
        // "10" beats "9" here, though as strings it would sort lower, so numeric text compares by
        // value.
        assertTrue(c.greater("10", "9") && !c.less("10", "9") && c.lessEquals("9", "9") && c.greaterEquals("9", "9"))
        // Non-numeric text falls back to string order, where "abc" precedes "abd".
        assertTrue(c.less("abc", "abd"))
        // A null value fails both comparisons.
        assertFalse(c.greater(null, "1") || c.fuzzy(null, "1"))
    }
}
