/*
 * Reads and writes the int env mode kept under the key "env" in the main-process preferences file.
 */
package com.r2.diablo.arch.mpass.settings;

import android.content.Context;

public class DevTool {

    /**
     * 获取Env的模式
     */
    public static int getEnvMode(Context context) {
        return Prefs.main().with(context).get("env", 0);
    }

    /**
     * 设置env模式
     */
    public static void setEnvMode(int mode) {
        Prefs.main().put("env",mode);
    }

    public static boolean hasSetEnv(Context context) {
        // Integer.MIN_VALUE serves as the never-stored marker, so a saved 0 counts as set, while
        // getEnvMode cannot tell 0 from unset.
        int env  = Prefs.main().with(context).get("env", Integer.MIN_VALUE);
        if (env == Integer.MIN_VALUE) {
            // 还没有设置过
            return false;
        } else {
            return true;
        }
    }

}
