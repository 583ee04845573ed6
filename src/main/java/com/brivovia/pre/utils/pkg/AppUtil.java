/*
 * Reads the app's display label through the application context that AppContextHelper holds. It
 * returns an empty string while that context is still null.
 */
package com.brivovia.pre.utils.pkg;

import android.content.Context;

import com.brivovia.pre.utils.base.AppContextHelper;

public class AppUtil {

    /**
     * The label of the app, or "" before the context is known.
     */
    public static String getApplicationName() {
        Context context = AppContextHelper.appContext();
        if (context == null) {
            return "";
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
