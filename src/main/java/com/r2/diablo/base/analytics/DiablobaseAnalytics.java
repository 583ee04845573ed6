/*
 * Provides the one analytics component that DiablobaseApp's container builds from the app.
 * getInstance fetches it by class, and initialize connects UT analytics to it. The IUTApplication
 * handed over reads the options object each time one of its getters is called, so UT sees whatever
 * that object reports at that moment.
 */
package com.r2.diablo.base.analytics;

import com.r2.diablo.arch.component.diablolog.DiabloLog;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;

import java.util.Objects;

/**
 * The app's analytics module: {@link #initialize()} brings up UT analytics for the application,
 * with the options' app version and channel, and UT logging in debug builds. It runs once; later
 * calls (the monitor's init and the InitUtAPlus task both call it) do nothing.
 */
public class DiablobaseAnalytics {

    private final DiablobaseApp app;
    /**
     * Set only after setAppApplicationInstance returns, so if that call throws, the flag stays
     * false and a later initialize tries again. Because initialize is synchronized, two concurrent
     * first calls cannot register twice.
     */
    private boolean initialized;

    DiablobaseAnalytics(DiablobaseApp app) {
        this.app = app;
    }

    public static DiablobaseAnalytics getInstance() {
        DiablobaseAnalytics instance = DiablobaseApp.getInstance().get(DiablobaseAnalytics.class);
        // The container returns null when no registrar provided DiablobaseAnalytics, and
        // requireNonNull turns that into a NullPointerException carrying this message.
        return Objects.requireNonNull(instance, "DiablobaseAnalytics component is not present.");
    }

    /** The log channel registered under the biz name, or null when none is. */
    public DiabloLog getLogInstance(String biz) {
        return DiabloLog.get(biz);
    }

    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        final DiablobaseOptions options = app.getOptions();
        UTAnalytics.getInstance().setAppApplicationInstance(app.getApplication(), new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return options.getAppVersion();
            }

            @Override
            public String getUTChannel() {
                return options.getChannelId();
            }

            @Override
            public boolean isUTLogEnable() {
                return options.isDebug();
            }
        });
        initialized = true;
    }
}
