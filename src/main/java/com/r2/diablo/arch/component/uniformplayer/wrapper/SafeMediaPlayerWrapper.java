/*
 * A do-nothing IMediaPlayerWrapper: every control and setter call returns at once, and every query
 * returns zero, false or null. No listener is stored, so a player holding this object never
 * receives prepared, completion or error callbacks. Callers can run their usual call sequence
 * against it in any order without a state check.
 */
package com.r2.diablo.arch.component.uniformplayer.wrapper;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;

import java.util.Map;

/** The engine used when none could be made: it plays nothing, reports nothing and never fails. */
public class SafeMediaPlayerWrapper implements IMediaPlayerWrapper {

    @Override
    public void addExtStat(Map<String, String> extStat) {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public String getDataSource() {
        // Null, the same as SystemMediaPlayerWrapper reports before any source is set or after
        // reset, so readers must accept null.
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public String getPlayerCoreType() {
        // Null instead of an engine name such as SystemMediaPlayerWrapper's "SYSTEM", so code
        // comparing core types must handle null.
        return null;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // Always false, so toggles that read this see a stopped player however often start is
        // called.
        return false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void prepareAsync() {
    }

    @Override
    public void release() {
    }

    @Override
    public void releaseDisplay() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void seekTo(long msec) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
    }

    @Override
    public void setDataSource(String path) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
