/*
 * Wraps android.util.Log under a tag naming the current process. A Throwable goes to the
 * stack-trace overloads, any other object is logged by toString, and null prints "null".
 */
package alnevik.afu.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.r2.diablo.base.util.ProcessUtils;

public class AfuLog {

    private static final String tag = String.format("Afu_log(%s)", getProcessTag());

    private static String processTag;

    public static void debug(Object message) {
        Log.d(tag, message == null ? "null" : message.toString());
    }

    public static void error(Object message) {
        if (message instanceof Throwable) {
            Log.e(tag, "", (Throwable) message);
        } else {
            Log.e(tag, message == null ? "null" : message.toString());
        }
    }

    /**
     * Keeps what follows the first colon-separated segment of the process name, e.g. pkg:remote
     * gives ":remote". A name with no colon leaves an empty string, which becomes "main". This is
     * first called while initializing tag, and processTag has no initializer, so that value stays
     * cached.
     */
    public static String getProcessTag() {
        if (TextUtils.isEmpty(processTag)) {
            String processName = ProcessUtils.getMyProcessName();
            String match = processName.split(":")[0];
            processTag = processName.replace(match, "");
            if (TextUtils.isEmpty(processTag)) {
                processTag = "main";
            }
        }
        return processTag;
    }

    public static void warn(Object message) {
        if (message instanceof Throwable) {
            Log.w(tag, "", (Throwable) message);
        } else {
            Log.w(tag, message == null ? "null" : message.toString());
        }
    }
}
