/*
 * Logs through Log.d only while MagaManager's DEBUG flag is set.
 */
package com.r2.diablo.arch.component.maso.core.base;

import android.util.Log;

public class MasoLogHelper {
    public static void d(String tag, String msg) {
        if (MagaManager.INSTANCE.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
