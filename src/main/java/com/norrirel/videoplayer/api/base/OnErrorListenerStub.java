/*
 * Passes a plugin player's error callback to a UVideoPlayer.OnErrorListener, reading what and
 * extra from the named arguments.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnErrorListenerStub {

    private final UVideoPlayer.OnErrorListener mListener;

    public OnErrorListenerStub(UVideoPlayer.OnErrorListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // Both values must arrive as Integers; a missing key unboxes null and throws
            // NullPointerException. The method name is not checked.
            mListener.onError((Integer) args.get("what"), (Integer) args.get("extra"));
        }
        return null;
    }
}
