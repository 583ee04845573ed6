// Stand-in for Facebook Stetho (refused by the registry): called members only. It records what it is handed; there is no DevTools server.
package com.facebook.stetho;

import android.content.Context;

/**
 * Records the initialized context; Stetho itself has no getContext.
 */
public class Stetho {
    private static volatile Context context;

    public static void initializeWithDefaults(Context context) {
        Stetho.context = context;
    }

    /** The context handed to initializeWithDefaults, or null before it. */
    public static Context getContext() {
        return context;
    }
}
