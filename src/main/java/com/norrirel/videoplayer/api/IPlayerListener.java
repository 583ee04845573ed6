/*
 * Receives every event of an IMediaPlayer through one interface, each call naming the player it
 * came from; onInfo and onError send a boolean back to the player.
 */
package com.norrirel.videoplayer.api;

/**
 * Everything a player reports, as one listener. States: 0 idle, 1 preparing, 2 playing,
 * 3 buffering, 4 paused, 5 stopped, 6 completed, 8 error.
 */
public interface IPlayerListener {

    /**
     * Reports a move between two of the numbered states listed above, with the new state first.
     */
    void onStateChanged(IMediaPlayer mp, int newState, int oldState);

    void onPrepared(IMediaPlayer mp);

    void onRenderingStarted(IMediaPlayer mp);

    void onSeekComplete(IMediaPlayer mp);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onCompletion(IMediaPlayer mp);

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    boolean onError(IMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
}
