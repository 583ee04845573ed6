// Stand-in for the file uploader SDK's com.uploader.portal.UploaderEnvironmentImpl2 (not served by
// any registry): the environment (0 online, 1 pre, 2 daily) uploads go to.
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl2 {
    private int environment;

    public UploaderEnvironmentImpl2(Context context) {
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
