// Stand-in for Taobao APM (not served by any registry): holds the launch listeners; SimpleApmInitiator's launch tracker calls them.
package com.taobao.application.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApmManager {
    private static final List<Apm.OnAppLaunchListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ApmManager() {
    }

    public static void addAppLaunchListener(Apm.OnAppLaunchListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeAppLaunchListener(Apm.OnAppLaunchListener listener) {
        LISTENERS.remove(listener);
    }

    /** Tells every listener the stage. */
    public static void dispatchLaunch(int type, int stage) {
        for (Apm.OnAppLaunchListener listener : LISTENERS) {
            listener.onLaunchChanged(type, stage);
        }
    }
}
