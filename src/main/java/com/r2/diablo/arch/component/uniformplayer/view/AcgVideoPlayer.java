/*
 * Defines a video player view's full surface: mute, start, pause and stop; position, duration,
 * buffering and size queries; seeking; choosing a source through VideoInfo; looping and
 * time-shifted live options; scale type and rotation; and registering listeners for playback
 * events. All of these are abstract, so an implementation decides how each maps onto a real
 * player.
 */
package com.r2.diablo.arch.component.uniformplayer.view;

import android.view.View;

public interface AcgVideoPlayer {

    void setMute(boolean mute);

    void start();
    void pause();
    void stop();

    long getDuration();
    long getCurrentPosition();
    int getBufferPercentage();
    boolean isPaused();
    boolean isPlaying();

    void seekTo(long position);

    void addVideoEventListener(OnVideoEventListener listener);

    void removeVideoEventListener(OnVideoEventListener listener);

    void clearVideoEventListeners();

    boolean setVideoInfo(VideoInfo videoInfo);

    void setLoop(boolean loop);

    void setShiftLive();

    void setClearFrameWhenStop(boolean clear);

    void seekToLiveTime(long pts);

    boolean isRealStart();

    View getVideoView();
    int getVideoWidth();
    int getVideoHeight();
    void redraw();

    boolean isReleased();

    void setScaleType(int scaleType);

    long getCurrentTime();

    long getCurrentLiveTime();

    String getCacheFilePath(String url);

    boolean isVoiceMute();

    /**
     * Every listener must implement all callbacks, since none have defaults. Error details arrive
     * as strings, and the time-shift callbacks take no player argument.
     */
    interface OnVideoEventListener {
        void onVideoStateChanged(AcgVideoPlayer player, int state);
        void onVideoPrepared(AcgVideoPlayer player);
        void onVideoStart(AcgVideoPlayer player);
        void onVideoLoadingStart(AcgVideoPlayer player);
        void onVideoLoadingEnd(AcgVideoPlayer player);
        void onVideoPause(AcgVideoPlayer player);
        void onVideoCompletion(AcgVideoPlayer player);
        void onVideoSeekComplete(AcgVideoPlayer player);
        void onVideoVoiceMuteChanged(AcgVideoPlayer player, boolean isMute);
        void onVideoError(AcgVideoPlayer player, String what, String extra);
        void onVideoBufferingUpdate(AcgVideoPlayer player, int percent);
        void onVideoShiftUpdater(long currentLiveTime, long startTime, long endTime);

        void onVideoRealStart(AcgVideoPlayer player);

        void onVideoShiftSeekLiveCompletion(long currentPlayTime);

        void onChangeShiftMode(ShiftPlayerMode mode);

        void onVideoPositionUpdate(AcgVideoPlayer player);
        void onVideoSeek(AcgVideoPlayer player);
    }

    void setRotate(int rotate);

    int getVideoRotation();

    int getRotate();
}
