/*
 * Keeps a reference to one media player, registers itself as that player's listener, and gives
 * every player callback an empty default. A subclass overrides only the events it needs, and
 * onInfo and onError default to returning false.
 */
package com.r2.diablo.arch.component.uniformplayer.playercontroller;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.norrirel.videoplayer.api.IPlayerController;
import com.norrirel.videoplayer.api.IPlayerListener;

public abstract  class AbsPlayerController implements IPlayerController, IPlayerListener {

    public IMediaPlayer mMediaPlayer;

    @Override
    public void bindPlayer(IMediaPlayer mediaPlayer) {
        this.mMediaPlayer = mediaPlayer;
        this.mMediaPlayer.registerPlayerListener(this);
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void unbindPlayer() {
        // Unbinding only unregisters the listener. mMediaPlayer stays set, so getMediaPlayer still
        // returns the old player afterwards.
        if (mMediaPlayer != null) {
            mMediaPlayer.unregisterPlayerListener(this);
        }

    }

    @Override
    public void onStateChanged(IMediaPlayer player, int newState, int oldState) {

    }

    @Override
    public void onPrepared(IMediaPlayer player) {

    }

    @Override
    public void onRenderingStarted(IMediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

    }
}
