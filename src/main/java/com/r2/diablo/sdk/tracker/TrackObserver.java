/*
 * TrackAgent calls both methods on its outside observer for every event, onTrackEvent first.
 */
package com.r2.diablo.sdk.tracker;

public interface TrackObserver {
    void onChange(TrackEvent event);
    void onTrackEvent(TrackEvent event);
}
