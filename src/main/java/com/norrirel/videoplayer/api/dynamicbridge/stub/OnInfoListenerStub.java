/*
 * Receives an info callback by name from the plugin side and calls the host's OnInfoListener with
 * the fixed player. The listener's boolean goes back to the caller.
 */
package com.norrirel.videoplayer.api.dynamicbridge.stub;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

import java.util.Map;

/**
 * Host side of a player callback: the plugin's listener proxy calls {@link #invoke}, which
 * hands the call to the host's listener with the host's player.
 */
public class OnInfoListenerStub {

    private final IMediaPlayerWrapper mPlayer;
    private final IMediaPlayerWrapper.OnInfoListener mListener;

    public OnInfoListenerStub(IMediaPlayerWrapper player, IMediaPlayerWrapper.OnInfoListener listener) {
        mPlayer = player;
        mListener = listener;
    }

    public Object invoke(String method, Map<String, Object> args) {
        if (mListener == null || !"onInfo".equals(method)) {
            // An unmatched method name or a null listener answers false.
            return false;
        }
        // Unlike the base package stub, extra must be an Integer here, because this listener takes
        // an int; a Long fails the cast.
        return mListener.onInfo(mPlayer, (Integer) args.get("what"), (Integer) args.get("extra"));
    }
}
