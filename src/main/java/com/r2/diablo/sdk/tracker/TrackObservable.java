/*
 * Lets a page or view supply its own TrackItem; callers use the result without a null check.
 */
package com.r2.diablo.sdk.tracker;

import androidx.annotation.NonNull;

public interface TrackObservable {
    @NonNull
    TrackItem getTrackItem();
}
