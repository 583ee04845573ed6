/*
 * Gives every IPlayerListener callback an empty body, so a subclass overrides only the events it
 * cares about.
 */
package com.norrirel.videoplayer.api;

/** An {@link IPlayerListener} that does nothing; override what is needed. */
public class SimplePlayerListener implements IPlayerListener {

    @Override
    public void onStateChanged(IMediaPlayer mp, int newState, int oldState) {
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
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
        // Returns false, so the info event counts as not handled unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returns false, so the error counts as not handled; a subclass must return true to claim
        // it.
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
    }
}
