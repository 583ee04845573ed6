/*
 * Passes a plugin player's state change to a UVideoPlayer.OnStateChangedListener; only the new
 * state is passed.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnStateChangeListenerStub {

    private final UVideoPlayer.OnStateChangedListener mListener;

    public OnStateChangeListenerStub(UVideoPlayer.OnStateChangedListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // state must be a boxed Integer, and its number reaches the listener exactly as the
            // plugin sent it.
            mListener.onStateChanged((Integer) args.get("state"));
        }
        return null;
    }
}
