/*
 * Startup step that never shows and never navigates, so the flow always skips it.
 */
package com.r2.diablo.arch.mpass.launcher.startup.flow;

import android.os.Bundle;

public class SplashPage implements IStartupFragmentState {

    @Override
    public boolean jumpTo(Bundle bundle) {
        return false;
    }

    @Override
    public boolean needShow(Bundle bundle) {
        return false;
    }
}
