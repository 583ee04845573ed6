// Stand-in for Taobao APM (not served by any registry): its debug log switch.
package com.taobao.monitor.logger;

public final class Logger {
    public static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
