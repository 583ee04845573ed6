/*
 * Runs MainApplication's onCreate as it would run in the push process and checks, through the log,
 * that the channel stage ran with no main-stage scheduling or task lines. Robolectric's own
 * application is a plain Application, so MainApplication runs only when the test creates it. The
 * process name is set before it is created.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Application
import android.app.Instrumentation
import com.r2.diablo.arch.library.base.ipc.ProcessManager
import com.r2.diablo.arch.mpass.launcher.MainApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog

/** In the push process the Application (the manifest's) runs the channel stage, not the main ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushProcessStartTest {

    @Test
    fun thePushProcessRunsTheChannelStage() {
        val host = RuntimeEnvironment.getApplication()
        val process = host.packageName + ProcessManager.PUSH_PROCESS_SUFFIX
        // The process name has to be set before newApplication and onCreate, or the main process
        // path would be taken.
        ShadowApplication.setProcessName(process)
        val app = Instrumentation.newApplication(MainApplication::class.java, host.baseContext)
        // Logs are cleared after construction, so only what onCreate writes is checked.
        ShadowLog.clear()

        app.onCreate()

        val logs = ShadowLog.getLogs().map { it.msg }
        // The text, with its two spaces before the process name, must match the log line exactly.
        assertTrue(logs.any { it.contains("STAGE_CHANNEL_APP_CREATE -  $process") })
        assertFalse(logs.any { it.contains("SuperLaunch: schedule") || it.contains("SuperLaunch: task") })
    }
}
