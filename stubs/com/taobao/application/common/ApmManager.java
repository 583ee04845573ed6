// Stand-in for the Taobao APM SDK's com.taobao.application.common.ApmManager (outside SDK, not
// served). There is no page-drawing monitor here: listeners are kept and hear of no launch stage.
package com.taobao.application.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApmManager {

    private static final List<Apm.OnAppLaunchListener> LAUNCH_LISTENERS = new CopyOnWriteArrayList<>();

    public static void addAppLaunchListener(Apm.OnAppLaunchListener listener) {
        if (listener != null && !LAUNCH_LISTENERS.contains(listener)) {
            LAUNCH_LISTENERS.add(listener);
        }
    }
}
