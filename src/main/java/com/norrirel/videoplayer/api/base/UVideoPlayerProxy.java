/*
 * Forwards every UVideoPlayer call by name to a wrapped object of unknown type. Each method passes
 * a method-name string to callNoThrow inherited from BaseInvoker, together with any arguments
 * packed into a map built with MapBuilder. Getters check the type of the returned Object and fall
 * back to 0 or false when it does not match. Listener setters wrap the caller's listener in a stub
 * before forwarding it, and the config setters convert their objects with toMap. The name strings
 * and map keys are the whole contract with the target, so they must match what it reads.
 */
package com.norrirel.videoplayer.api.base;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

public class UVideoPlayerProxy extends BaseInvoker implements UVideoPlayer {

    /**
     * The target object is handed to BaseInvoker, and every call in this class is made against it;
     * the class declares no fields of its own.
     */
    public UVideoPlayerProxy(Object o) {
        super(o);
    }

    @Override
    public void enableLog(boolean enable) {
        super.callNoThrow("enableLog", new MapBuilder()
                .put("enable", enable)
                .build());
    }

    /**
     * No arguments are sent, so null is passed instead of an empty map. Any result other than a
     * Long, including null or an Integer, gives 0; for example, an Integer 5 from the target
     * returns 0, not 5.
     */
    @Override
    public long getCurrentLiveTime() {
        Object r = super.callNoThrow("getCurrentLiveTime", null);
        if (r instanceof Long) {
            return (Long) r;
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        Object r = super.callNoThrow("getCurrentPosition", null);
        if (r instanceof Long) {
            return (Long) r;
        }
        return 0;
    }

    @Override
    public long getCurrentTime() {
        Object r = super.callNoThrow("getCurrentTime", null);
        if (r instanceof Long) {
            return (Long) r;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        Object r = super.callNoThrow("getDuration", null);
        if (r instanceof Long) {
            return (Long) r;
        }
        return 0;
    }

    /**
     * Only a boxed Integer passes the check, so a Long result such as 720L fails it and yields 0.
     */
    @Override
    public int getVideoHeight() {
        Object r = super.callNoThrow("getVideoHeight", null);
        if (r instanceof Integer) {
            return (Integer) r;
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        Object r = super.callNoThrow("getVideoWidth", null);
        if (r instanceof Integer) {
            return (Integer) r;
        }
        return 0;
    }

    /**
     * A Double or a null result yields 0.0f, because only a boxed Float passes the check.
     */
    @Override
    public float getVolume() {
        Object r = super.callNoThrow("getVolume", null);
        if (r instanceof Float) {
            return (Float) r;
        }
        return 0;
    }

    /**
     * A missing or non-Boolean result reads as not looping, so false also stands for a failed
     * call.
     */
    @Override
    public boolean isLooping() {
        Object r = super.callNoThrow("isLooping", null);
        if (r instanceof Boolean) {
            return (Boolean) r;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        Object r = super.callNoThrow("isPlaying", null);
        if (r instanceof Boolean) {
            return (Boolean) r;
        }
        return false;
    }

    /**
     * Control calls like this carry no arguments and discard whatever the target returns.
     */
    @Override
    public void pause() {
        super.callNoThrow("pause", null);
    }

    @Override
    public void prepare() {
        super.callNoThrow("prepare", null);
    }

    @Override
    public void redraw() {
        super.callNoThrow("redraw", null);
    }

    @Override
    public void release() {
        super.callNoThrow("release", null);
    }

    @Override
    public void reset() {
        super.callNoThrow("reset", null);
    }

    /**
     * The position travels as a boxed Long under the key position; seekToLiveTime below uses the
     * same key and differs only in the method name.
     */
    @Override
    public void seekTo(long position) {
        super.callNoThrow("seekTo", new MapBuilder()
                .put("position", position)
                .build());
    }

    @Override
    public void seekToLiveTime(long position) {
        super.callNoThrow("seekToLiveTime", new MapBuilder()
                .put("position", position)
                .build());
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        super.callNoThrow("setAutoPlay", new MapBuilder()
                .put("autoPlay", autoPlay)
                .build());
    }

    /**
     * The argument map comes from toMap on the config class, so its keys are whatever that method
     * emits, and a null config is handled there.
     */
    @Override
    public void setCacheConfig(UVideoPlayerCacheConfig cacheConfig) {
        super.callNoThrow("setCacheConfig", UVideoPlayerCacheConfig.toMap(cacheConfig));
    }

    @Override
    public void setConfig(UVideoPlayerConfig config) {
        super.callNoThrow("setConfig", UVideoPlayerConfig.toMap(config));
    }

    @Override
    public void setDataSource(String url) {
        super.callNoThrow("setDataSource", new MapBuilder()
                .put("url", url)
                .build());
    }

    /**
     * The holder goes under the capitalized key SurfaceHolder, unlike the lower-case scalar keys;
     * setSurface below follows the same style with Surface.
     */
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        super.callNoThrow("setDisplay", new MapBuilder()
                .put("SurfaceHolder", surfaceHolder)
                .build());
    }

    /**
     * This is sent under the method name setDataSource2, the same name the two-argument
     * setDataSource uses. The target can tell the two apart only by the keys present: url,
     * timeLineUrl, format, coverPath and title here, against url and cacheFilePath there.
     */
    @Override
    public void setLiveShiftDataSource(String url, String timeLineUrl, String format, String coverPath, String title) {
        super.callNoThrow("setDataSource2", new MapBuilder()
                .put("url", url)
                .put("timeLineUrl", timeLineUrl)
                .put("format", format)
                .put("coverPath", coverPath)
                .put("title", title)
                .build());
    }

    @Override
    public void setLooping(boolean looping) {
        super.callNoThrow("setLooping", new MapBuilder()
                .put("looping", looping)
                .build());
    }

    /**
     * A new stub wraps the listener on each call, even when l is null, and the stub rather than l
     * is what reaches the target. Every listener setter below repeats this with its matching stub
     * and a key equal to the listener interface name.
     */
    @Override
    public void setOnCompletionListener(UVideoPlayer.OnCompletionListener l) {
        super.callNoThrow("setOnCompletionListener", new MapBuilder()
                .put("OnCompletionListener", new OnCompletionListenerStub(l))
                .build());
    }

    @Override
    public void setOnErrorListener(UVideoPlayer.OnErrorListener l) {
        super.callNoThrow("setOnErrorListener", new MapBuilder()
                .put("OnErrorListener", new OnErrorListenerStub(l))
                .build());
    }

    @Override
    public void setOnInfoListener(UVideoPlayer.OnInfoListener l) {
        super.callNoThrow("setOnInfoListener", new MapBuilder()
                .put("OnInfoListener", new OnInfoListenerStub(l))
                .build());
    }

    @Override
    public void setOnLoadingStatusListener(UVideoPlayer.OnLoadingStatusListener l) {
        super.callNoThrow("setOnLoadingStatusListener", new MapBuilder()
                .put("OnLoadingStatusListener", new OnLoadingStatusListenerStub(l))
                .build());
    }

    @Override
    public void setOnPreparedListener(UVideoPlayer.OnPreparedListener l) {
        super.callNoThrow("setOnPreparedListener", new MapBuilder()
                .put("OnPreparedListener", new OnPreparedListenerStub(l))
                .build());
    }

    @Override
    public void setOnRenderingStartListener(UVideoPlayer.OnRenderingStartListener l) {
        super.callNoThrow("setOnRenderingStartListener", new MapBuilder()
                .put("OnRenderingStartListener", new OnRenderingStartListenerStub(l))
                .build());
    }

    @Override
    public void setOnSeekCompleteListener(UVideoPlayer.OnSeekCompleteListener l) {
        super.callNoThrow("setOnSeekCompleteListener", new MapBuilder()
                .put("OnSeekCompleteListener", new OnSeekCompleteListenerStub(l))
                .build());
    }

    @Override
    public void setOnSeekLiveCompletionListener(UVideoPlayer.OnSeekLiveCompletionListener l) {
        super.callNoThrow("setOnSeekLiveCompletionListener", new MapBuilder()
                .put("OnSeekLiveCompletionListener", new OnSeekLiveCompletionListenerStub(l))
                .build());
    }

    /**
     * The stub class is OnStateChangeListenerStub while the key is OnStateChangedListener; only
     * the key is part of the contract with the target.
     */
    @Override
    public void setOnStateChangedListener(UVideoPlayer.OnStateChangedListener l) {
        super.callNoThrow("setOnStateChangedListener", new MapBuilder()
                .put("OnStateChangedListener", new OnStateChangeListenerStub(l))
                .build());
    }

    @Override
    public void setOnTimeShiftUpdaterListener(UVideoPlayer.OnTimeShiftUpdaterListener l) {
        super.callNoThrow("setOnTimeShiftUpdaterListener", new MapBuilder()
                .put("OnTimeShiftUpdaterListener", new OnTimeShiftUpdaterListenerStub(l))
                .build());
    }

    @Override
    public void setOnVideoSizeChangedListener(UVideoPlayer.OnVideoSizeChangedListener l) {
        super.callNoThrow("setOnVideoSizeChangedListener", new MapBuilder()
                .put("OnVideoSizeChangedListener", new OnVideoSizeChangeListenerStub(l))
                .build());
    }

    @Override
    public void setSurface(Surface surface) {
        super.callNoThrow("setSurface", new MapBuilder()
                .put("Surface", surface)
                .build());
    }

    /**
     * scaleMode is forwarded as a boxed Integer without any range check in the proxy.
     */
    @Override
    public void setVideoScalingMode(int scaleMode) {
        super.callNoThrow("setVideoScalingMode", new MapBuilder()
                .put("scaleMode", scaleMode)
                .build());
    }

    @Override
    public void setVolume(float volume) {
        super.callNoThrow("setVolume", new MapBuilder()
                .put("volume", volume)
                .build());
    }

    @Override
    public void start() {
        super.callNoThrow("start", null);
    }

    @Override
    public void stop() {
        super.callNoThrow("stop", null);
    }

    /**
     * Shares setDataSource2 with setLiveShiftDataSource; this overload is recognisable only by its
     * cacheFilePath key.
     */
    @Override
    public void setDataSource(String url, String cacheFilePath) {
        super.callNoThrow("setDataSource2", new MapBuilder()
                .put("url", url)
                .put("cacheFilePath", cacheFilePath)
                .build());
    }
}
