/*
 * Debug-gated wrappers over android.util.Log. Each level logs only when the facade's current
 * config reports isDebug. The config is read on every call, so logging relies on FrameworkFacade
 * having a config set, which start provides.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.util.Log;

/**
 * @Description 日志打印功能
 */
public class LOG {
    public static void d(String tag, String message) {
        if (FrameworkFacade.getInstance().getConfig().isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (FrameworkFacade.getInstance().getConfig().isDebug()) {
            Log.e(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (FrameworkFacade.getInstance().getConfig().isDebug()) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (FrameworkFacade.getInstance().getConfig().isDebug()) {
            Log.w(tag, message);
        }
    }

}
