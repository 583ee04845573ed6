/*
 * Passes a plugin player's loading callbacks to a UVideoPlayer.OnLoadingStatusListener, choosing
 * which one by the method name.
 */
package com.norrirel.videoplayer.api.base;

import java.util.Map;

/** Host side of a plugin player's callback: the plugin calls {@link #invoke} with named values. */
public class OnLoadingStatusListenerStub {

    private final UVideoPlayer.OnLoadingStatusListener mListener;

    public OnLoadingStatusListenerStub(UVideoPlayer.OnLoadingStatusListener listener) {
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener != null) {
            // Only the exact name onLoadingBegin starts loading; any other name, unknown ones and
            // null included, is treated as onLoadingEnd.
            if ("onLoadingBegin".equals(method)) {
                mListener.onLoadingBegin();
            } else {
                mListener.onLoadingEnd();
            }
        }
        return null;
    }
}
