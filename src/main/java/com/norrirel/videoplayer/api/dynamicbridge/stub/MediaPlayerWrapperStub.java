/*
 * Turns a call given as a method name plus a map of named arguments into the matching
 * IMediaPlayerWrapper call. Each argument is read by its key and cast or unboxed; any result is
 * returned boxed. A listener argument is a host object whose class this side does not know. It is
 * wrapped in a listener proxy, so the wrapper can hold it as its typed listener. An unknown name
 * throws NoSuchMethodException, and any exception from the wrapper passes out of invoke to the
 * caller.
 */
package com.norrirel.videoplayer.api.dynamicbridge.stub;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnBufferingUpdateListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnCompletionListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnErrorListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnInfoListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnPreparedListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnSeekCompleteListenerProxy;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.OnVideoSizeChangedListenerProxy;

import java.util.Map;

/**
 * Plugin side of a player: loaded by the plugin's class loader around the plugin's wrapper, it
 * takes the host's MediaPlayerWrapperProxy calls (method name + named arguments) and makes them on
 * the wrapper. Host listeners arrive as stubs and are set as listener proxies.
 */
public class MediaPlayerWrapperStub {

    private final IMediaPlayerWrapper mWrapper;

    /**
     * Takes the wrapper as Object and casts it at once, so an object that is not an
     * IMediaPlayerWrapper fails here and not on the first call.
     */
    public MediaPlayerWrapperStub(Object wrapper) {
        mWrapper = (IMediaPlayerWrapper) wrapper;
    }

    @SuppressWarnings("unchecked")
    public Object invoke(String method, Map<String, Object> args) throws Exception {
        IMediaPlayerWrapper w = mWrapper;
        // The string switch matches names exactly and case-sensitively; a null method name throws
        // NullPointerException.
        switch (method) {
            case "addExtStat":
                w.addExtStat((Map<String, String>) args.get("extStat"));
                return null;
            case "getCurrentPosition":
                return w.getCurrentPosition();
            case "getDataSource":
                return w.getDataSource();
            case "getDuration":
                return w.getDuration();
            case "getPlayerCoreType":
                return w.getPlayerCoreType();
            case "getVideoHeight":
                return w.getVideoHeight();
            case "getVideoWidth":
                return w.getVideoWidth();
            case "isLooping":
                return w.isLooping();
            case "isPlaying":
                return w.isPlaying();
            case "pause":
                w.pause();
                return null;
            case "prepareAsync":
                w.prepareAsync();
                return null;
            case "release":
                w.release();
                return null;
            case "releaseDisplay":
                w.releaseDisplay();
                return null;
            case "reset":
                w.reset();
                return null;
            case "seekTo":
                // msec must be a boxed Long; an Integer fails the cast, and a missing key fails on
                // unboxing.
                w.seekTo((Long) args.get("msec"));
                return null;
            case "setAudioStreamType":
                // The key is the lowercase streamtype, unlike the interface's parameter name
                // streamType.
                w.setAudioStreamType((Integer) args.get("streamtype"));
                return null;
            case "setDataSource":
                // The overload is picked by which keys are present: path wins over everything,
                // then headers, then the plain context and uri form. A key present with a null
                // value still selects its branch: {path: null} calls setDataSource((String) null).
                if (args.containsKey("path")) {
                    w.setDataSource((String) args.get("path"));
                } else if (args.containsKey("headers")) {
                    w.setDataSource((Context) args.get("context"), (Uri) args.get("uri"),
                            (Map<String, String>) args.get("headers"));
                } else {
                    w.setDataSource((Context) args.get("context"), (Uri) args.get("uri"));
                }
                return null;
            case "setDisplay":
                w.setDisplay((SurfaceHolder) args.get("sh"));
                return null;
            case "setLooping":
                w.setLooping((Boolean) args.get("looping"));
                return null;
            case "setOnBufferingUpdateListener":
                // Each call builds a new proxy around whatever listener object was sent, null
                // included, replacing the wrapper's previous listener.
                w.setOnBufferingUpdateListener(new OnBufferingUpdateListenerProxy(args.get("listener")));
                return null;
            case "setOnCompletionListener":
                w.setOnCompletionListener(new OnCompletionListenerProxy(args.get("listener")));
                return null;
            case "setOnErrorListener":
                w.setOnErrorListener(new OnErrorListenerProxy(args.get("listener")));
                return null;
            case "setOnInfoListener":
                w.setOnInfoListener(new OnInfoListenerProxy(args.get("listener")));
                return null;
            case "setOnPreparedListener":
                w.setOnPreparedListener(new OnPreparedListenerProxy(args.get("listener")));
                return null;
            case "setOnSeekCompleteListener":
                w.setOnSeekCompleteListener(new OnSeekCompleteListenerProxy(args.get("listener")));
                return null;
            case "setOnVideoSizeChangedListener":
                w.setOnVideoSizeChangedListener(new OnVideoSizeChangedListenerProxy(args.get("listener")));
                return null;
            case "setScreenOnWhilePlaying":
                w.setScreenOnWhilePlaying((Boolean) args.get("screenOn"));
                return null;
            case "setSurface":
                w.setSurface((Surface) args.get("surface"));
                return null;
            case "setVolume":
                // Both volumes must be boxed Floats; a Double from the caller fails the cast.
                w.setVolume((Float) args.get("leftVolume"), (Float) args.get("rightVolume"));
                return null;
            case "start":
                w.start();
                return null;
            case "stop":
                w.stop();
                return null;
            default:
                // Unknown names throw, so a misspelled call shows up at the caller and is not
                // silently ignored.
                throw new NoSuchMethodException(method);
        }
    }
}
