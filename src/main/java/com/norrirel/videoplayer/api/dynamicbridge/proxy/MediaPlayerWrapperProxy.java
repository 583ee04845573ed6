/*
 * Presents an IMediaPlayerWrapper whose calls are all forwarded by name to a target object through
 * BaseInvoker.callNoThrow, with arguments packed into a MapBuilder map keyed by the Java parameter
 * names. Getters cast the returned Object straight to the expected type rather than checking it,
 * so they rely on the target answering with the matching boxed value. Each listener setter wraps
 * the caller's listener, together with this proxy, in a stub before sending it to the target.
 */
package com.norrirel.videoplayer.api.dynamicbridge.proxy;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnBufferingUpdateListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnCompletionListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnErrorListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnInfoListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnPreparedListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnSeekCompleteListenerStub;
import com.norrirel.videoplayer.api.dynamicbridge.stub.OnVideoSizeChangedListenerStub;
import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

import java.io.IOException;
import java.util.Map;

public class MediaPlayerWrapperProxy extends BaseInvoker implements IMediaPlayerWrapper {

    /**
     * The target is handed to BaseInvoker, and every forwarded call in this class is made against
     * it.
     */
    public MediaPlayerWrapperProxy(Object target) {
        super(target);
    }

    /**
     * The caller's map is nested inside the argument map under the key extStat.
     */
    @Override
    public void addExtStat(Map<String, String> extStat) {
        super.callNoThrow("addExtStat", new MapBuilder()
                .put("extStat", extStat)
                .build());
    }

    /**
     * The cast from Object unboxes a Long. A null result throws NullPointerException and an
     * Integer result throws ClassCastException, whereas UVideoPlayerProxy falls back to 0 in the
     * same cases.
     */
    @Override
    public long getCurrentPosition() {
        return (long) super.callNoThrow("getCurrentPosition", null);
    }

    /**
     * A String cast lets null through, so a missing result comes back as null here rather than
     * throwing.
     */
    @Override
    public String getDataSource() {
        return (String) super.callNoThrow("getDataSource", null);
    }

    @Override
    public long getDuration() {
        return (long) super.callNoThrow("getDuration", null);
    }

    @Override
    public String getPlayerCoreType() {
        return (String) super.callNoThrow("getPlayerCoreType", null);
    }

    /**
     * The same unboxing rule applies with Integer: a Long such as 1080L from the target throws
     * ClassCastException instead of being converted.
     */
    @Override
    public int getVideoHeight() {
        return (int) super.callNoThrow("getVideoHeight", null);
    }

    @Override
    public int getVideoWidth() {
        return (int) super.callNoThrow("getVideoWidth", null);
    }

    /**
     * A Boolean result is required; null makes the unboxing throw rather than read as false.
     */
    @Override
    public boolean isLooping() {
        return (boolean) super.callNoThrow("isLooping", null);
    }

    @Override
    public boolean isPlaying() {
        return (boolean) super.callNoThrow("isPlaying", null);
    }

    /**
     * The throws clauses mirror the interface; the body only forwards through callNoThrow and
     * ignores any result.
     */
    @Override
    public void pause() throws IllegalStateException {
        super.callNoThrow("pause", null);
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        super.callNoThrow("prepareAsync", null);
    }

    @Override
    public void release() {
        super.callNoThrow("release", null);
    }

    @Override
    public void releaseDisplay() {
        super.callNoThrow("releaseDisplay", null);
    }

    @Override
    public void reset() {
        super.callNoThrow("reset", null);
    }

    /**
     * The key here is msec, matching the parameter name, so the target must read msec rather than
     * position.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        super.callNoThrow("seekTo", new MapBuilder()
                .put("msec", msec)
                .build());
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        super.callNoThrow("setAudioStreamType", new MapBuilder()
                .put("streamtype", streamtype)
                .build());
    }

    /**
     * Three setDataSource overloads share one remote name, and the target can distinguish them
     * only by the keys present: context and uri; context, uri and headers; or path alone.
     */
    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.callNoThrow("setDataSource", new MapBuilder()
                .put("context", context)
                .put("uri", uri)
                .build());
    }

    /**
     * The key sh follows the parameter name, unlike the SurfaceHolder key used by
     * UVideoPlayerProxy.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        super.callNoThrow("setDisplay", new MapBuilder()
                .put("sh", sh)
                .build());
    }

    @Override
    public void setLooping(boolean looping) {
        super.callNoThrow("setLooping", new MapBuilder()
                .put("looping", looping)
                .build());
    }

    /**
     * The stub is built from both this proxy and the listener, and a new one is created on every
     * call, including when listener is null. Every listener setter below repeats this pattern
     * under the key listener.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        super.callNoThrow("setOnBufferingUpdateListener", new MapBuilder()
                .put("listener", new OnBufferingUpdateListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.callNoThrow("setOnCompletionListener", new MapBuilder()
                .put("listener", new OnCompletionListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.callNoThrow("setOnErrorListener", new MapBuilder()
                .put("listener", new OnErrorListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        super.callNoThrow("setOnInfoListener", new MapBuilder()
                .put("listener", new OnInfoListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        super.callNoThrow("setOnPreparedListener", new MapBuilder()
                .put("listener", new OnPreparedListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        super.callNoThrow("setOnSeekCompleteListener", new MapBuilder()
                .put("listener", new OnSeekCompleteListenerStub(this, listener))
                .build());
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        super.callNoThrow("setOnVideoSizeChangedListener", new MapBuilder()
                .put("listener", new OnVideoSizeChangedListenerStub(this, listener))
                .build());
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        super.callNoThrow("setScreenOnWhilePlaying", new MapBuilder()
                .put("screenOn", screenOn)
                .build());
    }

    @Override
    public void setSurface(Surface surface) {
        super.callNoThrow("setSurface", new MapBuilder()
                .put("surface", surface)
                .build());
    }

    /**
     * Both channel volumes go in a single call as boxed Floats under leftVolume and rightVolume.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        super.callNoThrow("setVolume", new MapBuilder()
                .put("leftVolume", leftVolume)
                .put("rightVolume", rightVolume)
                .build());
    }

    @Override
    public void start() throws IllegalStateException {
        super.callNoThrow("start", null);
    }

    @Override
    public void stop() throws IllegalStateException {
        super.callNoThrow("stop", null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.callNoThrow("setDataSource", new MapBuilder()
                .put("context", context)
                .put("uri", uri)
                .put("headers", headers)
                .build());
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        super.callNoThrow("setDataSource", new MapBuilder()
                .put("path", path)
                .build());
    }
}
