/*
 * Passes a plugin player's video size change to a UVideoPlayer.OnVideoSizeChangedListener, with
 * the width and height only.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnVideoSizeChangeListenerStub {

    private final UVideoPlayer.OnVideoSizeChangedListener mListener;

    public OnVideoSizeChangeListenerStub(UVideoPlayer.OnVideoSizeChangedListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // Unlike the dynamicbridge stub, no sample aspect ratio is read here; both values must
            // be Integers.
            mListener.onVideoSizeChanged((Integer) args.get("width"), (Integer) args.get("height"));
        }
        return null;
    }
}
