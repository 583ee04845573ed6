/*
 * Checks that AppStateRegister calls its bound listener exactly once: when the first activity has
 * been resumed and made visible and the main looper has run its pending work. EnvironmentSettings
 * is given the application before register(), and a second activity leaves the count unchanged.
 */
package com.norrirel.superlaunch

import android.app.Activity
import android.os.Looper
import com.norrirel.superlaunch.bootstrap.AppStateRegister
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launch completes once, when the first activity has shown its first frame. */
@RunWith(RobolectricTestRunner::class)
class AppStateRegisterTest {

    @Test
    fun launchCompletesOnceAfterTheFirstActivityIsShown() {
        EnvironmentSettings.getInstance().setApplication(RuntimeEnvironment.getApplication())
        var completed = 0
        val register = AppStateRegister()
        register.bindListener { completed++ }
        register.register()

        // Created and started but not yet visible, so idling the looper leaves the count at 0.
        val first = Robolectric.buildActivity(Activity::class.java).create().start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, completed)
        first.resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, completed)

        // A second, fully set-up activity does not complete the launch again.
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, completed)
    }
}
