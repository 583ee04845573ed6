// Stand-in for the UT analytics SDK's com.ut.mini.UTAnalytics (outside SDK, not served).
// There is no analytics back end here: the tracker takes hits and sends nothing.
package com.ut.mini;

import android.app.Application;

import com.alibaba.analytics.AnalyticsMgr;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    /** Sets UT up for the app; the app's log switch turns the SDK's debug logging on or off. */
    public void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        // Only the log switch is used here; UT sets itself up from the rest.
        AnalyticsMgr.isDebug = utApplication.isUTLogEnable();
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void saveCacheDataToLocal() {
    }

    public void dispatchLocalHits() {
    }
}
