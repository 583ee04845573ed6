/*
 * Checks the consent gate around the start stages. On a first launch the dialog shows, no stage
 * runs and the launcher stays open until tap() lets the first stage run and the launcher finish. A
 * fresh Application created the same way then starts again without a dialog. Declining finishes
 * the launcher with no stage run.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Instrumentation
import android.content.DialogInterface
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The first start asks for consent before any stage runs; a later start doesn't ask. */
@RunWith(RobolectricTestRunner::class)
class PrivacyGateTest {

    @Test
    fun consentIsAskedOnceAndHoldsTheStagesBack() {
        val stages = recordStages()
        val launcher = launch()
        assertNotNull(consentDialog())
        assertTrue(stages.isEmpty())
        // While the dialog is open the launcher must stay alive, or there would be nothing left to
        // resume the start.
        assertFalse(launcher.isFinishing)

        tap()
        assertTrue(stages.containsKey("stage_main_app_launch"))
        assertTrue(launcher.isFinishing)

        // the next start, as a new process creates the manifest's Application
        ShadowLog.clear()
        val app = RuntimeEnvironment.getApplication()
        // A new instance of the same Application class, created on the same base context, stands
        // for the next process start.
        val next = Instrumentation.newApplication(app.javaClass, app.baseContext)
        next.onCreate()
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("SuperLaunch: onAppCreated") })
        val again = launch()
        // The consent given above is remembered, so no dialog appears and the launcher finishes at
        // once.
        assertNull(consentDialog())
        assertTrue(again.isFinishing)
    }

    @Test
    fun decliningClosesTheAppAndRunsNoStage() {
        val stages = recordStages()
        val launcher = launch()

        tap(DialogInterface.BUTTON_NEGATIVE)

        assertTrue(launcher.isFinishing)
        assertTrue(stages.isEmpty())
    }
}
