/*
 * Bundles everything that init(InitConfig) takes: the application, stat settings, HTTP loader and
 * intercept callback.
 */
package com.r2.diablo.arch.component.imageloader;

import android.app.Application;

import com.r2.diablo.arch.component.imageloader.phenix.AGHttpLoader;

public class InitConfig {
    public Application application;
    public StatSetting statSetting;
    public AGHttpLoader httpLoader;
    public InterceptCallback interceptCallback;
}
