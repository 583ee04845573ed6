/*
 * resolve probes five vendor version properties in a fixed order through reflection, then the
 * build display id, and last falls back to the manufacturer. getName and getVersion each rerun it,
 * since nothing is cached.
 */
package com.r2.diablo.arch.library.base.romcompat;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Names the phone's ROM from the system properties each vendor sets: "MIUI", "EMUI", "OPPO",
 * "VIVO", "SMARTISAN", "FLYME" (from the build display id), else the manufacturer upper-cased.
 */
public class RomUtil {

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";

    private RomUtil() {
    }

    /** The ROM name, e.g. "OPPO" or "EMUI"; never null. */
    public static String getName() {
        return resolve()[0];
    }

    /** The ROM version, e.g. "V3.0" or "EmotionUI_8.0.1"; null when the ROM sets none. */
    public static String getVersion() {
        return resolve()[1];
    }

    /** Qiku (360) phones. */
    public static boolean isQiku() {
        String manufacturer = Build.MANUFACTURER;
        // "QIKU" is matched case-insensitively, "360" as written; a null manufacturer gives false.
        return manufacturer != null
                && (manufacturer.toUpperCase(Locale.ROOT).contains("QIKU") || manufacturer.contains("360"));
    }

    private static String[] resolve() {
        // Order matters: the first vendor whose property is non-empty wins, even when a later one
        // is also set.
        String[][] vendors = {
                {"MIUI", KEY_VERSION_MIUI},
                {"EMUI", KEY_VERSION_EMUI},
                {"OPPO", KEY_VERSION_OPPO},
                {"VIVO", KEY_VERSION_VIVO},
                {"SMARTISAN", KEY_VERSION_SMARTISAN},
        };
        for (String[] vendor : vendors) {
            String version = getProp(vendor[1]);
            // A missing or empty property, or a failed reflective call returning null, moves on to
            // the next vendor.
            if (!TextUtils.isEmpty(version)) {
                return new String[]{vendor[0], version};
            }
        }
        String display = Build.DISPLAY;
        if (display != null && display.toUpperCase(Locale.ROOT).contains("FLYME")) {
            return new String[]{"FLYME", display};
        }
        String manufacturer = Build.MANUFACTURER;
        // Last resort: a manufacturer "Foo" gives name "FOO" with a null version, and a null
        // manufacturer gives an empty name.
        return new String[]{manufacturer == null ? "" : manufacturer.toUpperCase(Locale.ROOT), null};
    }

    /** android.os.SystemProperties is hidden, so it is called by reflection; failures give null. */
    private static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
