/*
 * Passes a plugin player's prepared callback to a UVideoPlayer.OnPreparedListener; the method name
 * and the arguments are ignored.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnPreparedListenerStub {

    private final UVideoPlayer.OnPreparedListener mListener;

    public OnPreparedListenerStub(UVideoPlayer.OnPreparedListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        // With no listener the call does nothing, and the answer is always null.
        if (mListener != null) {
            mListener.onPrepared();
        }
        return null;
    }
}
