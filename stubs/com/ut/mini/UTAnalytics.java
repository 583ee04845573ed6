// Stand-in for the UT analytics SDK's com.ut.mini.UTAnalytics (outside SDK, not served).
// There is no analytics back end here: the tracker takes hits and sends nothing.
package com.ut.mini;

public class UTAnalytics {
    private static final UTAnalytics INSTANCE = new UTAnalytics();
    private final UTTracker defaultTracker = new UTTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void saveCacheDataToLocal() {
    }

    public void dispatchLocalHits() {
    }
}
