/*
 * Passes a plugin player's info callback to a UVideoPlayer.OnInfoListener, reading what and extra
 * from the named arguments.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnInfoListenerStub {

    private final UVideoPlayer.OnInfoListener mListener;

    public OnInfoListenerStub(UVideoPlayer.OnInfoListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // extra is read as any Number and widened to long, so an Integer and a Long both work;
            // what must be an Integer.
            mListener.onInfo((Integer) args.get("what"), ((Number) args.get("extra")).longValue());
        }
        return null;
    }
}
