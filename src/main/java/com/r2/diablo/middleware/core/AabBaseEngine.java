/*
 * Base for the object a dynamic module creates once loaded, keyed by bundle name; AabApplication
 * calls onCreated, then setInitialized(true).
 */
package com.r2.diablo.middleware.core;

import android.os.Bundle;

/**
 * 描述:
 * <p>
 * 动态加载后实例化对象
 * </p>
 *
 */
public abstract class AabBaseEngine {

    private String bundleName;

    public boolean initialized = false;

    public AabBaseEngine(String bundleName) {
        this.bundleName = bundleName;
    }

    public abstract boolean onCreated(Bundle bundle);

    public abstract void onDestroy();

    public String getAppBundleName() {
        return bundleName;
    }

    /**
     * The cast is unchecked, so a mismatched T surfaces as a ClassCastException where the caller
     * stores the result.
     */
    public <T extends IAabModuleObserver> T getObserver() {
        return (T) AabModules.getAabModuleObserver(getAppBundleName());
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
