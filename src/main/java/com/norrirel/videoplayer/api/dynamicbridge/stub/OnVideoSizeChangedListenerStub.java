/*
 * Receives a video-size callback by name from the plugin side. It calls the host's
 * OnVideoSizeChangedListener with the fixed player, the new dimensions and the sample aspect
 * ratio.
 */
package com.norrirel.videoplayer.api.dynamicbridge.stub;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

import java.util.Map;

/**
 * Host side of a player callback: the plugin's listener proxy calls {@link #invoke}, which
 * hands the call to the host's listener with the host's player.
 */
public class OnVideoSizeChangedListenerStub {

    private final IMediaPlayerWrapper mPlayer;
    private final IMediaPlayerWrapper.OnVideoSizeChangedListener mListener;

    public OnVideoSizeChangedListenerStub(IMediaPlayerWrapper player, IMediaPlayerWrapper.OnVideoSizeChangedListener listener) {
        mPlayer = player;
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        // Only the exact name onVideoSizeChanged is passed on; anything else, or a null listener,
        // returns null.
        if (mListener == null || !"onVideoSizeChanged".equals(method)) {
            return null;
        }
        // All five values must be boxed Integers, the aspect-ratio parts under sar_num and sar_den
        // rather than the parameter names; any missing key throws when unboxed.
        mListener.onVideoSizeChanged(mPlayer, (Integer) args.get("width"), (Integer) args.get("height"),
                (Integer) args.get("sar_num"), (Integer) args.get("sar_den"));
        return null;
    }
}
