/*
 * Receives a seek-complete callback by name from the plugin side and calls the host's
 * OnSeekCompleteListener with the player fixed at construction.
 */
package com.norrirel.videoplayer.api.dynamicbridge.stub;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

import java.util.Map;

/**
 * Host side of a player callback: the plugin's listener proxy calls {@link #invoke}, which
 * hands the call to the host's listener with the host's player.
 */
public class OnSeekCompleteListenerStub {

    private final IMediaPlayerWrapper mPlayer;
    private final IMediaPlayerWrapper.OnSeekCompleteListener mListener;

    public OnSeekCompleteListenerStub(IMediaPlayerWrapper player, IMediaPlayerWrapper.OnSeekCompleteListener listener) {
        mPlayer = player;
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        // Only the exact name onSeekComplete is passed on; any other name, or a null listener,
        // returns null and has no effect.
        if (mListener == null || !"onSeekComplete".equals(method)) {
            return null;
        }
        mListener.onSeekComplete(mPlayer);
        return null;
    }
}
