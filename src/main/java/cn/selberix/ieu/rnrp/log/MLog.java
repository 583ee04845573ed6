/*
 * Android logging for the SDK, gated by one static level: debug lines pass only once init has set
 * the level to 1 or below, and warnings always pass.
 */
package cn.selberix.ieu.rnrp.log;

import android.util.Log;

/** The SDK's log: debug lines only at level 1 (debuggable app), warnings at every level. */
public class MLog {
    private static int sLevel = 16;

    public static void init(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLevel <= 1) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
