// Stand-in for Play Core's split install API (com.google.android.play.core, not served by any
// registry): the called members only. create() hands out a split install service.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallManagerFactory {
    private SplitInstallManagerFactory() {
    }

    public static SplitInstallManager create(Context context) {
        return new SplitInstallService(context.getApplicationContext());
    }
}
