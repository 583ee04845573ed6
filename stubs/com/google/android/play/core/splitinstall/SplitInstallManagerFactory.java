// Stand-in for Play Core's split install API (com.google.android.play.core, not served by any
// registry): the called members only. create() hands out the one split install service.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallManagerFactory {
    private static SplitInstallService service;

    private SplitInstallManagerFactory() {
    }

    public static synchronized SplitInstallManager create(Context context) {
        if (service == null) {
            service = new SplitInstallService(context.getApplicationContext());
        }
        return service;
    }
}
