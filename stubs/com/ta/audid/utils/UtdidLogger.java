// Stand-in for the UTDID SDK's log (not served by any registry): android.util.Log.
package com.ta.audid.utils;

import android.util.Log;

import java.util.Arrays;

public final class UtdidLogger {
    private UtdidLogger() {
    }

    public static void d(String tag, Object... args) {
        Log.d("Utdid", tag + " " + Arrays.toString(args));
    }

    public static void e(String tag, Object... args) {
        Log.e("Utdid", tag + " " + Arrays.toString(args));
    }
}
