/*
 * Contract of the app's player, shaped after Android's MediaPlayer. It declares source setting,
 * prepare and playback control, display attachment, and queries of position, size and state.
 * Events reach one single-slot listener per kind, set by the setOn… methods, plus any number of
 * IPlayerListeners added and removed through register and unregister.
 */
package com.norrirel.videoplayer.api;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * The app's player: calls as on Android's MediaPlayer, a state (see {@link IPlayerListener}) and
 * listeners, one of each kind plus any number of {@link IPlayerListener}s.
 */
public interface IMediaPlayer {

    void addExtStat(Map<String, String> extStat);

    void clearListeners();

    long getCurrentPosition();

    String getDataSource();

    long getDuration();

    String getPlayerCoreType();

    /**
     * The int values and their transitions are the ones described with IPlayerListener.
     */
    int getState();

    int getVideoHeight();

    int getVideoWidth();

    boolean isInPlaybackState();

    boolean isLooping();

    boolean isPlaying();

    void pause() throws IllegalStateException;

    /**
     * Unlike the playback calls, this also declares the checked IOException.
     */
    void prepareAsync() throws IllegalStateException, IOException;

    void registerPlayerListener(IPlayerListener listener);

    void release();

    void releaseDisplay();

    void reset();

    /**
     * The position is a long in milliseconds, as the parameter name shows.
     */
    void seekTo(long msec) throws IllegalStateException;

    void setAudioStreamType(int streamType);

    /**
     * The overloads name the source as a Uri resolved with a Context, the same with request
     * headers, or a plain path string.
     */
    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * The display can be given either as a SurfaceHolder here or as a bare Surface through
     * setSurface.
     */
    void setDisplay(SurfaceHolder sh);

    void setLooping(boolean looping);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);

    void setVolume(float leftVolume, float rightVolume);

    void setVolumeMute(boolean mute);

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void unregisterPlayerListener(IPlayerListener listener);

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnStateChangedListener {
        /**
         * The new state comes before the old one.
         */
        void onStateChanged(IMediaPlayer mp, int newState, int oldState);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Besides the width and height, the callback also passes sarNum and sarDen.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
