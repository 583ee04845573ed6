/*
 * Declares the calls the player layer makes on one engine and the callbacks the engine reports
 * back. MediaPlayerWrapperStub calls these methods by name on the plugin side. The dynamicbridge
 * listener stubs pass the nested callbacks to host listeners, always naming the host's wrapper as
 * mp.
 */
package com.norrirel.videoplayer.api;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * One player engine (the system player or a plugin's), as the uniform player drives it. Its calls
 * and callbacks follow Android's MediaPlayer.
 */
public interface IMediaPlayerWrapper {

    /**
     * Takes extra name/value statistics; through the bridge the map arrives under the key extStat.
     */
    void addExtStat(Map<String, String> extStat);

    long getCurrentPosition();

    String getDataSource();

    long getDuration();

    String getPlayerCoreType();

    int getVideoHeight();

    int getVideoWidth();

    boolean isLooping();

    boolean isPlaying();

    void pause() throws IllegalStateException;

    void prepareAsync() throws IllegalStateException, IOException;

    void release();

    void releaseDisplay();

    void reset();

    /**
     * Through MediaPlayerWrapperStub the position comes as a boxed Long under msec, so an Integer
     * value fails the cast there.
     */
    void seekTo(long msec) throws IllegalStateException;

    void setAudioStreamType(int streamType);

    /**
     * Through the bridge, this overload is chosen only when the named arguments carry neither a
     * path nor a headers key.
     */
    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Chosen by the bridge whenever a headers key is present and no path key is.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Chosen by the bridge whenever a path key is present, even if context, uri or headers are
     * also given.
     */
    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDisplay(SurfaceHolder sh);

    void setLooping(boolean looping);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);

    void setVolume(float leftVolume, float rightVolume);

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayerWrapper mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayerWrapper mp);
    }

    interface OnErrorListener {
        /**
         * The boolean result goes back to the engine; when the bridged host side has no listener,
         * the answer is false.
         */
        boolean onError(IMediaPlayerWrapper mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayerWrapper mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayerWrapper mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayerWrapper mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Through the bridge, sarNum and sarDen arrive under the keys sar_num and sar_den, next to
         * width and height.
         */
        void onVideoSizeChanged(IMediaPlayerWrapper mp, int width, int height, int sarNum, int sarDen);
    }
}
