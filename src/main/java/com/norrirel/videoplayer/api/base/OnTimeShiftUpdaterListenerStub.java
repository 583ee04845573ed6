/*
 * Passes a plugin player's time-shift updates to a UVideoPlayer.OnTimeShiftUpdaterListener: the
 * current time plus the start and end of the shift window.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnTimeShiftUpdaterListenerStub {

    private final UVideoPlayer.OnTimeShiftUpdaterListener mListener;

    public OnTimeShiftUpdaterListenerStub(UVideoPlayer.OnTimeShiftUpdaterListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // All three values must be boxed Longs under currentTime, shiftStartTime and
            // shiftEndTime; a missing one throws on unboxing.
            mListener.onUpdater((Long) args.get("currentTime"), (Long) args.get("shiftStartTime"),
                    (Long) args.get("shiftEndTime"));
        }
        return null;
    }
}
