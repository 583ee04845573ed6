/*
 * Reads the framework's status_bar_height dimension by resource name at run time.
 */
package com.r2.diablo.arch.mpass.base.utils;

import android.content.Context;

public class StatusBarUtil {

    /** The platform's status bar height in pixels; 0 when the platform does not define it. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier answers 0 when nothing matches, and asking for that id would throw.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
