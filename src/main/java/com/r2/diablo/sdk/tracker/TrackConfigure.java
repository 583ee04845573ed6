/*
 * Holds the tracking options handed to ActivityLifecycleListener: names of activities and
 * fragments to skip, whether RecyclerView tracking is on, and threshold constants. Ignore lookups
 * are exact string matches against the sets.
 */
package com.r2.diablo.sdk.tracker;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class TrackConfigure {

    public static final float MIN_SHOW_RATE = 0.5f;
    public static final int MIN_SHOW_TIME = 500;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the L suffix keeps the product a long.
     */
    public static final long MAX_DURATION = 24 * 60 * 60 * 1000L;

    private boolean trackRecyclerView = false;
    private Set<String> ignoreActivitySet = new HashSet<String>();
    private Set<String> ignoreFragmentSet = new HashSet<String>();
    /**
     * Static, so setDebug affects every instance.
     */
    private static boolean sDebug;

    public static void setDebug(boolean enable){
        TrackConfigure.sDebug = enable;
    }

    public void addIgnoreActivitySet(String activityName) {
        ignoreActivitySet.add(activityName);
    }

    public void addIgnoreFragmentSet(String fragmentName) {
        ignoreFragmentSet.add(fragmentName);
    }

    /**
     * Null or empty names are never ignored; a name added twice is stored once.
     */
    public boolean isIgnoreActivity(String activityName) {
        if (!TextUtils.isEmpty(activityName)) {
            return ignoreActivitySet.contains(activityName);
        }
        return false;
    }

    public boolean isIgnoreFragment(String fragmentName) {
        if (!TextUtils.isEmpty(fragmentName)) {
            return ignoreFragmentSet.contains(fragmentName);
        }
        return false;
    }

    public boolean isTrackRecyclerView() {
        return trackRecyclerView;
    }

    public void setTrackRecyclerView(boolean trackRecyclerView) {
        this.trackRecyclerView = trackRecyclerView;
    }

    public static boolean isDebug(){
        return false;
    }



}
