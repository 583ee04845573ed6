/*
 * Wraps an IMediaPlayerWrapper: playback calls are forwarded to it, while this class keeps its own
 * integer state and feeds a MediaPlayerStat. setListeners installs callbacks on the wrapper that
 * update state and stats and then call the notify methods. Each notify method reaches the
 * registered listener set first and then the single listener for that event. Every state change
 * goes through setState, which reports only real changes. reset keeps the app's listeners, while
 * release drops them; mSeekWhenPrepared and the stored volumes carry requests across preparation
 * and muting.
 */
package com.r2.diablo.arch.component.uniformplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.IPlayerListener;
import com.r2.diablo.arch.component.uniformplayer.stat.MediaPlayerStat;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

public class UniformMediaPlayer implements IMediaPlayer {
    private IMediaPlayerWrapper mWrapper;
    private MediaPlayerStat mStatHelper;

    public UniformMediaPlayer(IMediaPlayerWrapper wrapper) {
        mWrapper = wrapper;
        mStatHelper = new MediaPlayerStat(this);

        setListeners();
        // mState starts at -1, so this first setState(0) counts as a change, but no listener is
        // registered yet to hear it.
        setState(0);
    }

    public OnBufferingUpdateListener mOnBufferingUpdateListener;
    public OnCompletionListener mOnCompletionListener;
    public OnErrorListener mOnErrorListener;
    public OnInfoListener mOnInfoListener;
    public OnPreparedListener mOnPreparedListener;
    public OnSeekCompleteListener mOnSeekCompleteListener;
    public OnStateChangedListener mOnStateChangedListener;
    public OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Listeners added through registerPlayerListener. Because this is a set, adding the same
     * object twice keeps one entry, and iteration order is not fixed, so listeners cannot rely on
     * running before one another.
     */
    public HashSet<IPlayerListener> mPlayerListeners = new HashSet<>();

    @Override
    public void addExtStat(Map<String, String> extStat) {
        mWrapper.addExtStat(extStat);
        mStatHelper.addExtStat(extStat);
    }

    @Override
    public void clearListeners() {
        mOnInfoListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnStateChangedListener = null;
        mPlayerListeners.clear();
    }

    @Override
    public long getCurrentPosition() {
        return mWrapper.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return mWrapper.getDataSource();
    }

    @Override
    public long getDuration() {
        return mWrapper.getDuration();
    }

    @Override
    public String getPlayerCoreType() {
        return mWrapper.getPlayerCoreType();
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getVideoHeight() {
        return mWrapper.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mWrapper.getVideoWidth();
    }

    @Override
    public boolean isInPlaybackState() {
        // States 2 to 6 return true; they are set by rendering start or start, buffering start,
        // pause, stop and completion. Any other value, such as 0 after reset, 1 after prepareAsync
        // or 8 after an error, returns false.
        return (mState == 2 ||
                mState == 3 ||
                mState == 4 ||
                mState == 5 ||
                mState == 6)
                ;
    }

    @Override
    public boolean isLooping() {
        return mWrapper.isLooping();
    }

    @Override
    public boolean isPlaying() {
        return mWrapper.isPlaying();
    }

    public void notifyOnBufferingUpdate(int percent) {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onBufferingUpdate(this, percent);
        }
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }

    }

    public void notifyOnCompletion() {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onCompletion(this);
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(this);
        }
    }

    public boolean notifyOnError(int what, int extra) {
        // Every listener is asked, since |= does not short-circuit, and the result is true if any
        // of them returns true. For example, a set listener returning false and mOnErrorListener
        // returning true gives true.
        boolean in = false;
        for (IPlayerListener listener : mPlayerListeners) {
            in |= listener.onError(this, what, extra);
        }
        if (mOnErrorListener != null) {
            in |= mOnErrorListener.onError(this, what, extra);
        }
        return in;
    }

    public boolean notifyOnInfo(int what, int extra) {
        // Combines results the same way as notifyOnError: each listener runs, and any true makes
        // the result true.
        boolean in = false;
        for (IPlayerListener listener : mPlayerListeners) {
            in |= listener.onInfo(this, what, extra);
        }
        if (mOnInfoListener != null) {
            in |= mOnInfoListener.onInfo(this, what, extra);
        }
        return in;
    }

    public void notifyOnPrepared() {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onPrepared(this);
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    public void notifyOnSeekComplete() {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onSeekComplete(this);
        }
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }

    }

    public void notifyOnVideoSizeChanged(int width, int height,
                                         int sar_num, int sar_den) {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onVideoSizeChanged(this, width, height, sar_num, sar_den);
        }
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sar_num, sar_den);
        }
    }

    /**
     * Only the listener set hears rendering start; there is no single listener for this event.
     */
    public void notifyRenderingStarted() {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onRenderingStarted(this);
        }
    }

    public void notifyStateChanged(int newState, int oldState) {
        for (IPlayerListener listener : mPlayerListeners) {
            listener.onStateChanged(this, newState, oldState);
        }
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(this, newState, oldState);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        mWrapper.pause();
        setState(4);
        mStatHelper.statEnd();
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        mWrapper.prepareAsync();
        // State 1 marks that preparation has begun; seekTo keeps its target while the state is 0
        // or 1, so onPrepared can apply it.
        setState(1);
    }

    @Override
    public void registerPlayerListener(IPlayerListener listener) {
        mPlayerListeners.add(listener);
    }

    @Override
    public void release() {
        mWrapper.release();
        mStatHelper.statEnd();
        // resetData runs before clearListeners, so the move to state 0 is still reported to the
        // listeners being dropped.
        resetData();
        clearListeners();
    }

    @Override
    public void releaseDisplay() {
        mWrapper.releaseDisplay();
    }

    @Override
    public void reset() {
        mWrapper.reset();
        mStatHelper.statEnd();
        resetData();
        // Unlike release, reset keeps the app's listeners and installs the wrapper callbacks
        // again.
        setListeners();
    }

    public void resetData() {
        setState(0);
        // Clearing this makes buffering info ignored again until the next rendering start.
        mHasRenderingStart = false;
        // Volumes return to 1.0 only in the stored fields; the wrapper is not told, so these
        // values reach it at the next setVolume or unmute.
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mWrapper.seekTo(msec);
        // The seek always goes to the wrapper; in state 0 or 1 it is also kept for onPrepared to
        // repeat.
        if (mState == 0 || mState == 1) {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mWrapper.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        mWrapper.setDataSource(context, uri);
        mStatHelper.statPlay(uri.toString());
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mWrapper.setDisplay(sh);
    }

    /**
     * Current state value, changed only through setState; -1 holds only until the constructor sets
     * 0.
     */
    private int mState = -1;

    /**
     * Becomes true at the first rendering-start info, and gates both the buffering states and the
     * move to state 2 in start.
     */
    private boolean mHasRenderingStart = false;

    public void setListeners() {
        mWrapper.setOnInfoListener(new IMediaPlayerWrapper.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayerWrapper mp, int what, int extra) {
                // Rendering start moves the state to 2, records the stat and tells listeners, all
                // before the general info notification below.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    setState(2);
                    mStatHelper.statRenderingStart();
                    mHasRenderingStart = true;
                    notifyRenderingStarted();
                }
                // Buffering info before the first rendered frame changes neither state nor stats.
                // For example, a buffering start after prepareAsync leaves the state at 1.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mHasRenderingStart) {
                    mStatHelper.statBufferStart();
                    setState(3);
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mHasRenderingStart) {
                    mStatHelper.statBufferEnd();
                    setState(2);
                }
                // The callback returns whatever the combined listeners report, so the wrapper
                // learns whether any of them handled the info.
                return notifyOnInfo(what, extra);
            }
        });
        mWrapper.setOnBufferingUpdateListener(new IMediaPlayerWrapper.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayerWrapper mp, int percent) {
                notifyOnBufferingUpdate(percent);
            }
        });
        mWrapper.setOnCompletionListener(new IMediaPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayerWrapper mp) {
                // State 6 is set before listeners hear of completion, so getState already returns
                // it inside their callbacks.
                setState(6);
                notifyOnCompletion();
            }
        });
        mWrapper.setOnErrorListener(new IMediaPlayerWrapper.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayerWrapper mp, int what, int extra) {
                // An error sets state 8 and passes the what code to the stat helper before
                // listeners run.
                setState(8);
                mStatHelper.statError(what, "");
                return notifyOnError(what, extra);
            }
        });
        mWrapper.setOnPreparedListener(new IMediaPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayerWrapper mp) {
                // Listeners hear of preparation before a stored seek is applied.
                notifyOnPrepared();
                mStatHelper.statPrepared();
                // If the state is still 1 here, seekTo stores the target again, so clearing it
                // afterwards is what stops a repeat on a later prepare. Example: seekTo(5000)
                // after prepareAsync stores 5000; onPrepared seeks to 5000 and then sets the field
                // to 0. A stored 0 is never replayed.
                if (mSeekWhenPrepared > 0) {
                    seekTo(mSeekWhenPrepared);
                    mSeekWhenPrepared = 0;
                }
            }
        });
        mWrapper.setOnSeekCompleteListener(new IMediaPlayerWrapper.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayerWrapper mp) {
                mStatHelper.statEnd();
                notifyOnSeekComplete();
            }
        });
        mWrapper.setOnVideoSizeChangedListener(new IMediaPlayerWrapper.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(
                    IMediaPlayerWrapper mp, int
                    width, int height,
                    int sar_num, int sar_den) {
                notifyOnVideoSizeChanged(width, height, sar_num, sar_den);
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
        mWrapper.setLooping(looping);
    }


    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }


    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }


    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }


    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }


    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }


    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mWrapper.setScreenOnWhilePlaying(screenOn);
    }

    public void setState(int newState) {
        int oldState = mState;
        // Repeated values are dropped, so listeners see each change once; for example, calling
        // setState(2) twice in a row notifies only for the first call.
        if (mState == newState) {
            return;
        }
        mState = newState;
        notifyStateChanged(mState, oldState);
    }

    @Override
    public void setSurface(Surface surface) {
        mWrapper.setSurface(surface);
    }


    /**
     * Seek target saved in state 0 or 1 and applied in onPrepared when it is greater than 0.
     */
    public long mSeekWhenPrepared;
    /**
     * Last volumes given to setVolume, kept so that unmuting can restore them.
     */
    public float mLeftVolume = 1.0f;
    public float mRightVolume = 1.0f;

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mWrapper.setVolume(leftVolume, rightVolume);
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    @Override
    public void setVolumeMute(boolean mute) {
        if (mute) {
            // Muting sends 0 to the wrapper without touching the stored volumes. Example:
            // setVolume(0.5f, 0.5f), then mute, then unmute sends 0.5f again.
            mWrapper.setVolume(0f, 0f);
        } else {
            mWrapper.setVolume(mLeftVolume, mRightVolume);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        mWrapper.start();
        // The state moves to 2 only from 4, from 5, or from 1 once a frame has rendered. Starting
        // right after prepareAsync with no frame yet leaves state 1 until the rendering-start info
        // sets 2.
        if (mState == 4 || mState == 5
                || (mState == 1 && mHasRenderingStart)
                ) {
            setState(2);
        }
        mStatHelper.statPlay(getDataSource());
    }

    @Override
    public void stop() throws IllegalStateException {
        mWrapper.stop();
        setState(5);
        mStatHelper.statEnd();
    }

    @Override
    public void unregisterPlayerListener(IPlayerListener listener) {
        mPlayerListeners.remove(listener);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mWrapper.setDataSource(context, uri, headers);
        mStatHelper.statPlay(uri.toString(), headers);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mWrapper.setDataSource(path);
        mStatHelper.statPlay(path);
    }



}
