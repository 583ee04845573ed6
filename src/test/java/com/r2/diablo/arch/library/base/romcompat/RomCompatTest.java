/*
 * Checks how the ROM compat layer is chosen from vendor system properties, and how the default
 * compat opens the floating-window permission page. RomCompatResolver.resolve reads the overridden
 * properties on every call. It picks a vendor implementation only for the versions that vendor
 * supports and falls back to the default otherwise. The default compat starts the settings
 * activity, then reports through StartRomActivityCallback once the main looper runs its delayed
 * check.
 */
package com.r2.diablo.arch.library.base.romcompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.romcompat.impl.EmuiRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.MiuiRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.OppoRomCompat;
import com.r2.diablo.arch.library.base.romcompat.impl.VivoRomCompat;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RomCompatTest {

    @After
    public void tearDown() {
        // Overrides would otherwise leak into later tests, which read the same shadowed system
        // properties.
        ShadowSystemProperties.reset();
    }

    @Test
    public void romIsTakenFromTheVendorPropertyAndItsVersion() {
        // V3.0 on the first vendor property selects that vendor's compat class, and RomUtil
        // reports that ROM's name.
        ShadowSystemProperties.override("ro.build.version.opporom", "V3.0");
        assertEquals("OPPO", RomUtil.getName());
        assertTrue(RomCompatResolver.resolve() instanceof OppoRomCompat);
        ShadowSystemProperties.override("ro.build.version.opporom", "V6.0");
        // The same property at V6.0 falls back to the default compat, so the choice depends on the
        // version as well as the property.
        assertTrue(RomCompatResolver.resolve() instanceof RomCompat.DefaultRomCompat);
        // Blanking the property lets the next vendor's property decide.
        ShadowSystemProperties.override("ro.build.version.opporom", "");

        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_8.0.1");
        assertTrue(RomCompatResolver.resolve() instanceof EmuiRomCompat);
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        // A later major version again falls back to the default.
        assertTrue(RomCompatResolver.resolve() instanceof RomCompat.DefaultRomCompat);
        ShadowSystemProperties.override("ro.build.version.emui", "");

        ShadowSystemProperties.override("ro.vivo.os.version", "4.0");
        // Only the third vendor property is set here, since the first two were blanked.
        assertTrue(RomCompatResolver.resolve() instanceof VivoRomCompat);
        // MIUI is checked first when a phone sets both.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        // RomUtil.getVersion returns the value of the property that wins the check.
        assertEquals("V12", RomUtil.getVersion());
        assertTrue(RomCompatResolver.resolve() instanceof MiuiRomCompat);
    }

    @Test
    public void floatingPermissionPageOpensForThisAppAndCountsAsShownOnceTheAppIsBackground() {
        Application app = RuntimeEnvironment.getApplication();
        EnvironmentSettings.getInstance().setApplication(app);
        RomCompat compat = new RomCompat.DefaultRomCompat();
        // The default compat handles the floating-permission action but not storage cleaning.
        assertFalse(compat.isActionSupport(RomCompat.ACTION_CLEAN_DEVICE_STORAGE));
        assertTrue(compat.isActionSupport(RomCompat.ACTION_OPEN_FLOATING));
        List<String> events = new ArrayList<>();
        RomCompat.StartRomActivityCallback callback = new RomCompat.StartRomActivityCallback() {
            @Override
            public void onStartActivity() {
                events.add("start");
            }

            @Override
            public void onStartActivityFail() {
                events.add("fail");
            }

            @Override
            public void onFinishActivity(Bundle in) {
                events.add("finish");
            }
        };

        // Returns true once the settings activity has started, but the callback has not been told
        // yet.
        assertTrue(compat.startRomActivity(app, RomCompat.ACTION_OPEN_FLOATING, null, callback));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        // The page opens for this app only, through a package: data URI built from its package
        // name.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        assertTrue(events.isEmpty());
        // Advancing the looper clock by one second runs the delayed check that decides whether the
        // page counts as shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No activity of the app is showing, so the settings page is taken as shown.
        assertEquals(List.of("start"), events);

        // An action the compat does not support makes startRomActivity return false.
        assertFalse(compat.startRomActivity(app, RomCompat.ACTION_CLEAN_DEVICE_STORAGE, null, callback));
    }
}
