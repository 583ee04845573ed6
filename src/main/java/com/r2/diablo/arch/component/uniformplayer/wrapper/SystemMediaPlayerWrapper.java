/*
 * Adapts Android's MediaPlayer to IMediaPlayerWrapper. One MediaPlayer is created with the
 * wrapper, and every call goes straight to it. MediaPlayer's state rules (set a source, prepare,
 * then start) therefore apply unchanged, and its IllegalStateExceptions reach the caller. The
 * wrapper adds two things: it keeps the data source as a string, and it wraps each listener so
 * callbacks report this wrapper instead of the raw MediaPlayer.
 */
package com.r2.diablo.arch.component.uniformplayer.wrapper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

import java.io.IOException;
import java.util.Map;

/** The SYSTEM engine: Android's {@link MediaPlayer}. */
public class SystemMediaPlayerWrapper implements IMediaPlayerWrapper {

    /**
     * Created with the wrapper and never replaced, so after release() no further call may be made,
     * as MediaPlayer forbids use of a released player.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * The last source accepted by setDataSource, stored as the uri string or the path; null before
     * any source and after reset.
     */
    private String mDataSource;

    public SystemMediaPlayerWrapper(Context context) {
    }

    @Override
    public void addExtStat(Map<String, String> extStat) {
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public String getPlayerCoreType() {
        return "SYSTEM";
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mPlayer.prepareAsync();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void releaseDisplay() {
        // Detaches only the output surface, keeping the player and its source, so a new surface
        // can be attached later.
        mPlayer.setSurface(null);
    }

    @Override
    public void reset() {
        mPlayer.reset();
        // Cleared so getDataSource agrees with the now-idle player.
        mDataSource = null;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Narrowed to int for MediaPlayer, so positions past Integer.MAX_VALUE ms (about 24.8
        // days) wrap, e.g. 2147483648 becomes -2147483648.
        mPlayer.seekTo((int) msec);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
        // Recorded only after MediaPlayer accepts the source; if the call throws, the previous
        // value stays.
        mDataSource = uri.toString();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mPlayer.setDataSource(context, uri, headers);
        mDataSource = uri.toString();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
        mDataSource = path;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // A null listener clears MediaPlayer's; otherwise the lambda forwards the percentage and
        // passes this wrapper in place of the dropped MediaPlayer argument. The other listener
        // setters follow the same pattern.
        mPlayer.setOnBufferingUpdateListener(listener == null ? null
                : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // what and extra pass through unchanged, and the listener's boolean is returned to
        // MediaPlayer; when it is false, MediaPlayer goes on to call the completion listener.
        mPlayer.setOnErrorListener(listener == null ? null
                : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null
                : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    /** Android's player gives no sample aspect ratio: its pixels count as square (1:1). */
    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // E.g. a 1920x1080 video reaches the listener as (1920, 1080, 1, 1).
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSurface(Surface surface) {
        // setSurface and setDisplay both set the video output, and the later call wins.
        mPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void start() throws IllegalStateException {
        mPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }
}
