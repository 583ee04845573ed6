/*
 * Startup step that always reports itself as showable and opens the home route.
 */
package com.r2.diablo.arch.mpass.launcher.startup.flow;

import android.os.Bundle;

import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;

public class HomePage implements IStartupFragmentState {

    @Override
    public boolean jumpTo(Bundle bundle) {
        // Returns the home route's own jump result.
        return PageRouterMapping.INSTANCE.getHOME().jumpTo(bundle);
    }

    @Override
    public boolean needShow(Bundle bundle) {
        return true;
    }

}
