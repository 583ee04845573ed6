// Stand-in for the file uploader SDK's com.uploader.portal.UploaderDependencyImpl (not served by
// any registry): the context and environment that the uploader works with.
package com.uploader.portal;

import android.content.Context;

public class UploaderDependencyImpl {
    private final Context context;
    private final UploaderEnvironmentImpl2 environment;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl2 environment) {
        this.context = context;
        this.environment = environment;
    }
}
