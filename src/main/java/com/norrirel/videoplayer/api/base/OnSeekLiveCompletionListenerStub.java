/*
 * Passes a plugin player's live-seek completion to a UVideoPlayer.OnSeekLiveCompletionListener,
 * together with the playTime value.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnSeekLiveCompletionListenerStub {

    private final UVideoPlayer.OnSeekLiveCompletionListener mListener;

    public OnSeekLiveCompletionListenerStub(UVideoPlayer.OnSeekLiveCompletionListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // playTime must be a boxed Long; an Integer value fails the cast, and a missing key
            // throws NullPointerException on unboxing.
            mListener.onSeekLiveCompletion((Long) args.get("playTime"));
        }
        return null;
    }
}
