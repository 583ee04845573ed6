/*
 * Declares the controls and queries the host makes on a plugin's player, covering file, live and
 * time-shift playback, plus the callback interfaces that player reports through. Each nested
 * listener has a matching stub in this package. The stub's invoke turns the plugin's named values
 * back into these typed calls. For example, OnTimeShiftUpdaterListener.onUpdater is built from
 * currentTime, shiftStartTime and shiftEndTime.
 */
package com.norrirel.videoplayer.api.base;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * A plugin's video player (live and time-shifted streams included), as the host sees it through
 * {@link UVideoPlayerProxy}. Its callbacks come back through the listener stubs.
 */
public interface UVideoPlayer {

    void enableLog(boolean enable);

    long getCurrentLiveTime();

    long getCurrentPosition();

    long getCurrentTime();

    long getDuration();

    int getVideoHeight();

    int getVideoWidth();

    float getVolume();

    boolean isLooping();

    boolean isPlaying();

    void pause();

    void prepare();

    void redraw();

    void release();

    void reset();

    void seekTo(long position);

    void seekToLiveTime(long position);

    void setAutoPlay(boolean autoPlay);

    /**
     * Before it reaches the plugin, the config is flattened by UVideoPlayerCacheConfig.toMap into
     * enable, cacheDir and maxSizeMB.
     */
    void setCacheConfig(UVideoPlayerCacheConfig cacheConfig);

    /**
     * The config is flattened by UVideoPlayerConfig.toMap into networkTimeout, maxBufferDuration
     * and referrer.
     */
    void setConfig(UVideoPlayerConfig config);

    void setDataSource(String url);

    void setDataSource(String url, String cacheFilePath);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setLiveShiftDataSource(String url, String timeLineUrl, String format, String coverPath, String title);

    void setLooping(boolean looping);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnLoadingStatusListener(OnLoadingStatusListener l);

    void setOnPreparedListener(OnPreparedListener l);

    void setOnRenderingStartListener(OnRenderingStartListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnSeekLiveCompletionListener(OnSeekLiveCompletionListener l);

    void setOnStateChangedListener(OnStateChangedListener l);

    void setOnTimeShiftUpdaterListener(OnTimeShiftUpdaterListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setSurface(Surface surface);

    void setVideoScalingMode(int scaleMode);

    void setVolume(float volume);

    void start();

    void stop();

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(int what, int extra);
    }

    interface OnInfoListener {
        /**
         * extra is a long here, and the matching stub accepts any Number for it and widens it.
         */
        void onInfo(int what, long extra);
    }

    interface OnLoadingStatusListener {
        /**
         * The stub calls onLoadingBegin only for that exact method name, and it calls onLoadingEnd
         * for every other name.
         */
        void onLoadingBegin();

        void onLoadingEnd();
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnSeekLiveCompletionListener {
        /**
         * playTime reaches this method from a boxed Long sent under the same name.
         */
        void onSeekLiveCompletion(long playTime);
    }

    interface OnStateChangedListener {
        /**
         * Receives the plugin's state number exactly as the stub reads it from the state key.
         */
        void onStateChanged(int state);
    }

    interface OnTimeShiftUpdaterListener {
        /**
         * All three times come from boxed Longs, in the order current time, window start, window
         * end.
         */
        void onUpdater(long currentTime, long shiftStartTime, long shiftEndTime);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Carries no sample aspect ratio, unlike the IMediaPlayerWrapper version of this listener.
         */
        void onVideoSizeChanged(int width, int height);
    }
}
