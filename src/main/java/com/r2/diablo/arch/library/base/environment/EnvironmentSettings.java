/*
 * One eager static instance, so getInstance never returns null; both fields stay null until their
 * setters run, and the getters do no checks.
 */
package com.r2.diablo.arch.library.base.environment;

import android.app.Application;

import com.r2.diablo.arch.library.base.keyvaluestorage.IKeyValueStorage;

/**
 * Holds the Application and the key-value storage for the framework code that has no context of
 * its own. DiablobaseApp.initializeApp fills both at start.
 */
public class EnvironmentSettings {
    /**
     * Created when the class loads.
     */
    private static final EnvironmentSettings INSTANCE = new EnvironmentSettings();

    private Application mApplication;
    private IKeyValueStorage mKeyValueStorage;

    public static EnvironmentSettings getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    /** Also starts tracking the app's activities for {@link ActivityStatusManager}. */
    public void setApplication(Application application) {
        // Registers only for a new non-null Application: the same one again does not register
        // twice, null clears the field but leaves any registration, and a different one is
        // registered without the old being removed.
        if (application != null && application != mApplication) {
            application.registerActivityLifecycleCallbacks(ActivityStatusManager.getInstance());
        }
        mApplication = application;
    }

    public IKeyValueStorage getKeyValueStorage() {
        return mKeyValueStorage;
    }

    public void setKeyValueStorage(IKeyValueStorage keyValueStorage) {
        mKeyValueStorage = keyValueStorage;
    }
}
