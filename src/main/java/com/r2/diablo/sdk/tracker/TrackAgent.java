/*
 * Receives events from AtTracker and passes them on. onChange runs calculateTrackData and then
 * onTrackEvent, which sends the event to the main reporter, the rule-331 reporter and the outside
 * observer's onTrackEvent, in that order. Last, the outside observer's onChange is called as well.
 * Each receiver lives in a single field, so registering again replaces the earlier one, and a null
 * field is skipped.
 */
package com.r2.diablo.sdk.tracker;

import android.app.Application;

import com.r2.diablo.sdk.tracker.listener.ActivityLifecycleListener;

public class TrackAgent implements TrackObserver {

    private Application mApplication;

    private TrackConfigure mConfigure;

    private TrackObserver mOutTrackObserver;

    private TrackReporter mReporter;

    private TrackReporter mRule331Reporter;

    public void init(Application application, TrackConfigure configure) {
        this.mApplication = application;
        this.mConfigure = configure;
    }


    @Override
    public void onChange(TrackEvent event) {
        calculateTrackData(event);
        onTrackEvent(event);
        if (mOutTrackObserver != null) {
            mOutTrackObserver.onChange(event);
        }
    }

    private void calculateTrackData(TrackEvent event) {

    }

    @Override
    public void onTrackEvent(TrackEvent event) {
        if (mReporter != null) {
            mReporter.reportTrackEvent(event);
        }
        if (mRule331Reporter != null) {
            mRule331Reporter.reportTrackEvent(event);
        }
        if (mOutTrackObserver != null) {
            mOutTrackObserver.onTrackEvent(event);
        }
    }


    public void registerTrackObserver(TrackObserver observer) {
        this.mOutTrackObserver = observer;
    }


    public void setReporter(TrackReporter reporter) {
        this.mReporter = reporter;
    }

    public void setRule331Reporter(TrackReporter rule331Reporter){
        this.mRule331Reporter = rule331Reporter;
    }

    /**
     * Does nothing until init has stored an Application; each call registers a new
     * ActivityLifecycleListener, so calling it twice registers two.
     */
    public void startTrack() {
        if (mApplication != null) {
            mApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(mConfigure));
        }
    }
}
