package com.r2.diablo.sdk.metalog;

import android.app.Activity;

import com.r2.diablo.sdk.diablousertrack.DiabloUserTrackImpl;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageStatus;
import com.ut.mini.UTTracker;

import java.util.Map;

/**
 * The app's page log: page states go to the user track.
 */
public class MetaLog {
    private static final MetaLog INSTANCE = new MetaLog();

    public static MetaLog get() {
        return INSTANCE;
    }

    public void updatePageStatus(Activity page, UTPageStatus status) {
        DiabloUserTrackImpl.getInstance().updatePageStatus(page, status);
    }

    /** A page (named by its spmB) shows. */
    public void pageAppear(String pageName) {
        DiabloUserTrackImpl.getInstance().pageAppear(pageName);
    }

    /** A page (named by its spmB) goes, with its properties. */
    public void pageDisAppear(String pageName, Map<String, String> properties) {
        UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
        tracker.updatePageProperties(pageName, properties);
        tracker.pageDisAppear(pageName);
    }
}
