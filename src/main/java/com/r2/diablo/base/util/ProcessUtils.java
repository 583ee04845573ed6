/*
 * Returns the current process name from the ProcessManager singleton; each call asks
 * ProcessManager again, since nothing is cached here.
 */
package com.r2.diablo.base.util;

import com.r2.diablo.arch.library.base.ipc.ProcessManager;

/** Process helpers of the Diablobase layer, over {@link ProcessManager}. */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /** The name of the process this code runs in, e.g. "pkg" or "pkg:channel". */
    public static String getMyProcessName() {
        return ProcessManager.getInstance().getCurrentProcessName();
    }
}
