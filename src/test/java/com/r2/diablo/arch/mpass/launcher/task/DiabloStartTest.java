/*
 * Runs DiabloStart with the shared test options and checks what it leaves in global state. That
 * state is the DiablobaseApp instance, the GlobalConfig fields, the EnvironmentSettings
 * application, and one performance monitor that also serves as the error monitor. The second test
 * reports through that monitor and searches Robolectric's captured log, to see that a component's
 * start and end are logged as offsets from the options' init start time.
 */
package com.r2.diablo.arch.mpass.launcher.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.r2.diablo.arch.library.base.GlobalConfig;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.r2.diablo.base.TestOptions;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.r2.diablo.base.monitor.PerformanceMonitorInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** DiabloStart, the first step of the app's start, run as AppDelegate.initializeApp runs it. */
@RunWith(RobolectricTestRunner.class)
public class DiabloStartTest {

    @Test
    public void diabloStartSetsUpTheFrameworkAndTheMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        DiablobaseOptions options = TestOptions.appOptions();

        new DiabloStart(app, options).execute();

        assertSame(app, DiablobaseApp.getInstance().getApplication());
        assertSame(options, DiablobaseApp.getInstance().getOptions());
        assertEquals("1.1.157", GlobalConfig.VERSION_NAME);
        assertEquals("3", GlobalConfig.VERSION_CODE);
        assertEquals("com.example.game", GlobalConfig.APPLICATION_ID);
        assertEquals("com.example.game", GlobalConfig.APPLICATION_PACKAGE_NAME);
        assertEquals("APP_KEY_PLACEHOLDER", GlobalConfig.APP_KEY);
        assertEquals("@0123456789", GlobalConfig.BUILD);
        assertFalse(GlobalConfig.DEBUG);
        assertSame(app, EnvironmentSettings.getInstance().getApplication());
        assertNotNull(DiablobaseMonitor.getInstance().getPerformanceMonitor());
        // The same object fills both roles, so one instance receives both performance and error
        // reports.
        assertSame(DiablobaseMonitor.getInstance().getPerformanceMonitor(), DiablobaseMonitor.getInstance().getErrorMonitor());
    }

    /** Once started, a module's init is committed to AppMonitor, timed from the app's start. */
    @Test
    public void aComponentInitIsCommittedRelativeToTheAppStart() {
        DiablobaseOptions options = TestOptions.appOptions();
        new DiabloStart(RuntimeEnvironment.getApplication(), options).execute();
        // Offsets are measured from this value, so the times passed below are written relative to
        // it.
        long appStart = options.getInitStartTime();
        PerformanceMonitorInterface monitor = DiablobaseMonitor.getInstance().getPerformanceMonitor();

        // Worked example: a start of appStart+500 and an end of appStart+800 are logged as
        // start:500 and endTime:800. Each is the raw time minus appStart, not a duration of 300.
        monitor.didComponentInitAtTime("LinksInit", true, appStart + 500, appStart + 800);

        // ShadowLog collects android.util.Log output, so this check depends on the exact message
        // text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(
                "component:LinksInit ==> measureValueSet:start:500,endTime:800")));
    }
}
