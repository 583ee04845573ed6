/*
 * Reads and writes strings in the private preferences file ucc_biz_log.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.content.Context;

/**
 * Keeps the biz-log pipeline's small values in one preferences file.
 */
public final class PrefHelper {

    private static final String PREFS_NAME = "ucc_biz_log";

    private PrefHelper() {
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
