/*
 * Receives finished events; TrackAgent calls each registered reporter once per event.
 */
package com.r2.diablo.sdk.tracker;

public interface TrackReporter {
    void reportTrackEvent(TrackEvent event);
}
