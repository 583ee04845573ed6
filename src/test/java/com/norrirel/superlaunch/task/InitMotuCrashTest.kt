/*
 * Installs the crash handler, sets a custom key, feeds an exception straight to the new default
 * handler, and reads back the single JSON record written under files/motu.
 */
package com.norrirel.superlaunch.task

import com.alibaba.fastjson.JSON
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.base.TestOptions
import com.r2.diablo.base.crashlytics.DiablobaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Job: InitMotuCrash sets up crash reporting; an uncaught exception is recorded with the app's fields. */
@RunWith(RobolectricTestRunner::class)
class InitMotuCrashTest {

    @Test
    fun anUncaughtExceptionIsRecorded() {
        val app = RuntimeEnvironment.getApplication()
        DiabloStart(app, TestOptions.appOptions()).execute()
        // Saved here and restored in finally because InitMotuCrash replaces the process-wide
        // handler.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        try {
            InitMotuCrash().execute()
            DiablobaseCrashlytics.getInstance().setCustomKey("level", 3)

            // Called directly instead of throwing, so the test keeps running.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }

        // single() fails unless exactly one record file exists.
        val record = JSON.parseObject(File(app.filesDir, "motu").listFiles()!!.single().readText())
        assertEquals("APP_KEY_PLACEHOLDER@android", record.getString("appId"))
        assertEquals("3", record.getString("level"))
        // The key includes its trailing colon as written.
        assertEquals("1.1.157", record.getString("VERSION_NAME:"))
        assertTrue(record.getString("stack").contains("boom"))
    }
}
