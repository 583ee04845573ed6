// Stand-in for the mtop SDK's mtopsdk.common.util.TBSdkLog (not served by any registry): logs to
// android.util.Log.
package mtopsdk.common.util;

import android.util.Log;

public final class TBSdkLog {
    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    private TBSdkLog() {
    }

    public static boolean isLogEnable(LogEnable level) {
        return Log.isLoggable("mtopsdk", Log.DEBUG) || level.ordinal() >= LogEnable.WarnEnable.ordinal();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
