package com.r2.diablo.sdk.metalog;

import android.app.Activity;

import com.r2.diablo.sdk.diablousertrack.DiabloUserTrackImpl;
import com.ut.mini.UTPageStatus;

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
}
