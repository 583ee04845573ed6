// Stand-in for the WindVane SDK's android.taobao.windvane.util.TaoLog (not served by any
// registry): WindVane's log, here android.util.Log.
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "" : msg);
    }
}
