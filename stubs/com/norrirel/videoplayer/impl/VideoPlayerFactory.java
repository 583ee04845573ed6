// Stand-in for the player plugin's factory (outside code: the entry class of the plugin file,
// named in it under META-INF/services/java.lang.Object). It hands out players over Android's
// MediaPlayer; calls and callbacks go by name with named values, as UVideoPlayerProxy and the
// listener stubs send and take them.
package com.norrirel.videoplayer.impl;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norrirel.videoplayer.api.util.BaseInvoker;
import com.norrirel.videoplayer.api.util.MapBuilder;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerFactory {

    public static final String VERSION = "1.0.0";

    public Object invoke(String method, Map<String, Object> params) {
        switch (method) {
            case "getVersionName":
                return VERSION;
            case "getVideoPlayer":
                return new Player((String) params.get("video_type"));
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    public static class Player {
        private final String mVideoType;
        private final MediaPlayer mPlayer = new MediaPlayer();
        private final Map<String, BaseInvoker> mListeners = new HashMap<>();

        Player(String videoType) {
            mVideoType = videoType;
            mPlayer.setOnPreparedListener(mp -> call("OnPreparedListener", "onPrepared", null));
            mPlayer.setOnCompletionListener(mp -> call("OnCompletionListener", "onCompletion", null));
            mPlayer.setOnSeekCompleteListener(mp -> call("OnSeekCompleteListener", "onSeekComplete", null));
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                call("OnErrorListener", "onError", new MapBuilder().put("what", what).put("extra", extra).build());
                return true;
            });
            mPlayer.setOnInfoListener((mp, what, extra) -> {
                call("OnInfoListener", "onInfo", new MapBuilder().put("what", what).put("extra", extra).build());
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    call("OnRenderingStartListener", "onRenderingStart", null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    call("OnLoadingStatusListener", "onLoadingBegin", null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    call("OnLoadingStatusListener", "onLoadingEnd", null);
                }
                return true;
            });
            mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> call("OnVideoSizeChangedListener",
                    "onVideoSizeChanged", new MapBuilder().put("width", width).put("height", height).build()));
        }

        private void call(String listener, String method, Map<String, Object> args) {
            BaseInvoker invoker = mListeners.get(listener);
            if (invoker != null) {
                invoker.callNoThrow(method, args);
            }
        }

        public Object invoke(String method, Map<String, Object> args) throws Exception {
            if (method.startsWith("setOn")) {
                String key = method.substring(3);
                mListeners.put(key, new BaseInvoker(args.get(key)));
                return null;
            }
            switch (method) {
                case "setDataSource":
                case "setDataSource2":
                    mPlayer.setDataSource((String) args.get("url"));
                    return null;
                case "prepare":
                    mPlayer.prepareAsync();
                    return null;
                case "start":
                    mPlayer.start();
                    return null;
                case "pause":
                    mPlayer.pause();
                    return null;
                case "stop":
                    mPlayer.stop();
                    return null;
                case "reset":
                    mPlayer.reset();
                    return null;
                case "release":
                    mPlayer.release();
                    return null;
                case "seekTo":
                    mPlayer.seekTo(((Long) args.get("position")).intValue());
                    return null;
                case "setLooping":
                    mPlayer.setLooping((Boolean) args.get("looping"));
                    return null;
                case "setVolume":
                    mPlayer.setVolume((Float) args.get("volume"), (Float) args.get("volume"));
                    return null;
                case "setSurface":
                    mPlayer.setSurface((Surface) args.get("Surface"));
                    return null;
                case "setDisplay":
                    mPlayer.setDisplay((SurfaceHolder) args.get("SurfaceHolder"));
                    return null;
                case "getCurrentPosition":
                case "getCurrentTime":
                    return (long) mPlayer.getCurrentPosition();
                case "getDuration":
                    return (long) mPlayer.getDuration();
                case "getVideoWidth":
                    return mPlayer.getVideoWidth();
                case "getVideoHeight":
                    return mPlayer.getVideoHeight();
                case "isPlaying":
                    return mPlayer.isPlaying();
                case "isLooping":
                    return mPlayer.isLooping();
                default:
                    return null;
            }
        }
    }
}
