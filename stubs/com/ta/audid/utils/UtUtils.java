// Stand-in for the UTDID SDK's monitor events (not served by any registry): logged, sent nowhere.
package com.ta.audid.utils;

import android.util.Log;

import java.util.Map;

public final class UtUtils {
    private UtUtils() {
    }

    public static void sendUtdidMonitorEvent(String event, Map<String, String> args) {
        Log.i("Utdid", "monitor " + event + " " + args);
    }
}
