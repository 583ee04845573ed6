/*
 * Stores the application context once init is called.
 */
package cn.selberix.ieu.rnrp.tools.log;

import android.content.Context;

/** Keeps the context that the SDK's file log writes under. */
public class Logger2 {
    private static Context sContext;

    public static void init(Context context) {
        // The application context lives as long as the process, so storing it keeps no activity
        // alive; passing null clears the stored value.
        sContext = context == null ? null : context.getApplicationContext();
    }
}
