/*
 * Passes a plugin player's completion callback to a UVideoPlayer.OnCompletionListener; invoke
 * ignores both the method name and the arguments.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnCompletionListenerStub {

    private final UVideoPlayer.OnCompletionListener mListener;

    public OnCompletionListenerStub(UVideoPlayer.OnCompletionListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        // A null listener makes the call a no-op, and the answer is always null.
        if (mListener != null) {
            mListener.onCompletion();
        }
        return null;
    }
}
