/*
 * Checks the two device-id launch tasks once DiabloStart has set up the framework. InitUtdid must
 * leave a non-empty utdid on the app options that equals UTDevice's value. InitOaid must make the
 * OAID readable both from OaidAdapter and from the key-value storage, and the test polls for up to
 * 5 seconds until both are present.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.alibaba.openid.OpenDeviceId
import com.norrirel.superlaunch.task.InitUtdid
import com.r2.diablo.base.DiablobaseApp
import com.ut.device.UTDevice
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.mpass.common.OaidAdapter
import com.r2.diablo.base.TestOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: the device ids set up by their launch tasks. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    @Test
    fun initUtdidSetsTheStableUtdid() {
        val app = RuntimeEnvironment.getApplication()
        DiabloStart(app, TestOptions.appOptions()).execute()

        // Runs after DiabloStart because the result is read back from DiablobaseApp's options.
        InitUtdid().execute()

        val utdid = DiablobaseApp.getInstance().options.utdid
        assertTrue(!utdid.isNullOrEmpty())
        assertEquals(utdid, UTDevice.getUtdid(app))
    }

    @Test
    fun initOaidLoadsAndKeepsTheOaid() {
        val app = RuntimeEnvironment.getApplication()
        DiabloStart(app, TestOptions.appOptions()).execute()
        // a new process: nothing loaded yet (the cache is per process)
        OaidAdapter::class.java.getDeclaredField("sOaid").apply { isAccessible = true }.set(null, "")

        InitOaid().execute()
        val end = System.currentTimeMillis() + 5000
        val storage = EnvironmentSettings.getInstance().keyValueStorage
        // Waits for both the in-memory value and the stored one, since either may still be missing
        // when the other appears.
        while ((OaidAdapter.getOaid().isNullOrEmpty() || storage.get("device_oaid", null) == null) && System.currentTimeMillis() < end) Thread.sleep(20)

        val oaid = OaidAdapter.getOaid()
        assertTrue(oaid.isNotEmpty())
        assertEquals(oaid, OpenDeviceId.getOAID(app))
        assertEquals(oaid, EnvironmentSettings.getInstance().keyValueStorage.get("device_oaid", null))
    }
}
