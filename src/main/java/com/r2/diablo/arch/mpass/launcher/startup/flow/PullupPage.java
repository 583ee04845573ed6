/*
 * Startup step that opens the page named by the bundle's url and params entries.
 */
package com.r2.diablo.arch.mpass.launcher.startup.flow;

import android.os.Bundle;

import com.r2.diablo.appbundle.upgrade.util.BundleKey;
import com.r2.diablo.arch.component.navigation.Navigation;

public class PullupPage implements IStartupFragmentState{

    private Navigation.Action getAction(Bundle bundle) {
        return Navigation.Action.parse(BundleKey.getString(bundle, "url"), BundleKey.getBundle(bundle, "params"));
    }
    @Override
    public boolean jumpTo(Bundle bundle) {
        // Callers need needShow to be true first, since the parsed action is used without a null
        // check.
        return getAction(bundle).jumpTo();
    }

    @Override
    public boolean needShow(Bundle bundle) {
        return getAction(bundle) != null;
    }

}
