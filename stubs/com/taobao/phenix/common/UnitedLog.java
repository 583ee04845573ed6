// Stand-in for the Phenix image library (not served by any registry): the library's log, on android.util.Log at FLog's level.
package com.taobao.phenix.common;

import android.util.Log;

import com.taobao.tcommon.log.FLog;

public class UnitedLog {
    public static void dp(String module, String url, String format, Object... args) {
        if (FLog.isLoggable(Log.DEBUG)) {
            Log.d("Phenix." + module, String.format(format, args) + " " + url);
        }
    }
}
