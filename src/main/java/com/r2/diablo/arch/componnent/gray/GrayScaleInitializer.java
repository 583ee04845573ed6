/*
 * Loads the gray-mode config, starts listening for its updates, then registers the activity
 * callback for the whole app; only activities created afterwards are affected.
 */
package com.r2.diablo.arch.componnent.gray;

import android.app.Application;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

public class GrayScaleInitializer {

    public static final void init() {
        MourningDayConfig.get().init();
        Application application = EnvironmentSettings.getInstance().getApplication();
        application.registerActivityLifecycleCallbacks(new GrayScaleActivityCallback());

    }
}
