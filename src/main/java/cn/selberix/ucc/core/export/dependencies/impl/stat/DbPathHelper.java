/*
 * Works out, once per process, the prefix for log database names from the name of the running
 * process. The first getInstance call fixes the prefix, using the context from that call.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * Keeps the log databases of each process apart: the main process uses the plain names, any other
 * process prefixes them with its own name suffix (e.g. "channel_" for "<package>:channel").
 */
public final class DbPathHelper {

    private static volatile DbPathHelper instance;

    private final String prefix;

    private DbPathHelper(Context context) {
        // Application.getProcessName exists only from API 28; on older systems the process is
        // unknown and the plain names are used.
        String process = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        String packageName = context.getPackageName();
        if (process == null || process.equals(packageName) || !process.startsWith(packageName + ":")) {
            prefix = "";
        } else {
            // Example: package "com.app" running in process "com.app:push" gives the prefix
            // "push_".
            prefix = process.substring(packageName.length() + 1) + "_";
        }
    }

    public static DbPathHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbPathHelper.class) {
                if (instance == null) {
                    instance = new DbPathHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isDefault() {
        return prefix.isEmpty();
    }

    public String getPrefix() {
        return prefix;
    }
}
