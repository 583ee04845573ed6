/*
 * Exercises the app-wide singletons: ProcessManager classifies the current process by its name,
 * and ActivityStatusManager turns activity lifecycle callbacks into foreground and background
 * events. Both are shared across tests. The process-name cache is cleared by reflection around
 * each case, and the status listener is removed in a finally block.
 */
package com.r2.diablo.arch.library.base.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.r2.diablo.arch.library.base.ipc.ProcessManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The app-wide environment: Application, process kind and foreground state. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The first test reads this application back and expects the same instance.
        EnvironmentSettings.getInstance().setApplication(app);
    }

    @Test
    public void processManagerTellsMainAndPushProcessApartByName() throws Exception {
        assertSame(app, EnvironmentSettings.getInstance().getApplication());
        String pkg = app.getPackageName();

        // The cached name must be cleared before a new one is set, or the manager keeps reporting
        // the name it read first.
        forgetProcessName();
        // A name equal to the package name counts as the main process and not the push process.
        ShadowApplication.setProcessName(pkg);
        assertEquals(pkg, ProcessManager.getInstance().getCurrentProcessName());
        assertTrue(ProcessManager.getInstance().isMainProcess());
        assertFalse(ProcessManager.getInstance().isPushProcess());

        forgetProcessName();
        // The package name plus the ":channel" suffix counts as the push process, not the main
        // one.
        ShadowApplication.setProcessName(pkg + ":channel");
        assertFalse(ProcessManager.getInstance().isMainProcess());
        assertTrue(ProcessManager.getInstance().isPushProcess());
        // Clears the cache again so later tests read the real name instead of this suffixed one.
        forgetProcessName();
    }

    @Test
    public void activityCallbacksDriveForegroundAndBackground() {
        List<String> events = new ArrayList<>();
        ActivityStatusManager.AppStatusListener listener = new ActivityStatusManager.AppStatusListener() {
            @Override
            public void onAppIntoForeground() {
                events.add("fg");
            }

            @Override
            public void onAppIntoBackground() {
                events.add("bg");
            }
        };
        ActivityStatusManager manager = ActivityStatusManager.getInstance();
        manager.registerAppStatusListener(listener);
        try {
            // No activity has started yet in this test's application, so the app begins in the
            // background.
            assertFalse(manager.isAppForeground());
            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            assertTrue(manager.isAppForeground());
            // A second screen on top keeps the app in the foreground while the first one stops.
            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            first.pause().stop();
            // The app stays in the foreground while any one activity is still started.
            assertTrue(manager.isAppForeground());
            second.pause().stop().destroy();
            first.destroy();
            // Background is reported only after the last started activity stops.
            assertFalse(manager.isAppForeground());
            // There is exactly one event per transition: the second activity starting and the
            // first one stopping add nothing.
            assertEquals(List.of("fg", "bg"), events);
        } finally {
            // The manager is a singleton, so a listener left registered would get events from
            // later tests.
            manager.unregisterAppStatusListener(listener);
        }
    }

    /** ProcessManager keeps the name for the process's life; each case here is a new process. */
    private static void forgetProcessName() throws Exception {
        // Reads the private cache by name, so renaming the field breaks this helper at runtime,
        // not at compile time.
        Field f = ProcessManager.class.getDeclaredField("mCurrentProcessName");
        f.setAccessible(true);
        f.set(ProcessManager.getInstance(), null);
    }
}
