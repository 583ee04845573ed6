/*
 * Singleton that hands out player objects wrapped in UVideoPlayerProxy, loaded through one
 * VideoPlayerFactoryLoader whose load events are only logged. getVideoPlayer caches the first
 * player it receives and returns it to later callers until release stops, releases and clears it.
 * loadNewVideoPlayer builds a fresh proxy each time and keeps no reference to it. The class also
 * stores audio mute, danmaku, quality and Wi-Fi options through plain getters and setters; nothing
 * here acts on them.
 */
package com.r2.diablo.arch.component.uniformplayer.loader;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.norrirel.videoplayer.api.base.UVideoPlayerProxy;
import com.norrirel.videoplayer.loader.LoadVideoPlayerCallback;
import com.norrirel.videoplayer.loader.OnLoadVideoPlayerFactoryListener;
import com.norrirel.videoplayer.loader.VideoPlayerFactoryLoader;
import com.norrirel.videoplayer.loader.log.L;

public class VideoPlayerManager {

    /**
     * Values meant for setWifiOption; mWifiOption starts at NO_WIFI_DEFAULT until a setter changes
     * it.
     */
    public static final int NO_WIFI_DEFAULT = -1;
    public static final int NO_WIFI_CANCEL_PLAY = 0;
    public static final int NO_WIFI_CONTINUE_PLAY = 1;

    private static final String TAG = "HostAppVideoLoader##";

    private static volatile VideoPlayerManager sInstance;

    private Context mContext;

    private static final String AUDIO_MUTE = "live_streaming_audio_mute";
    /**
     * Static, unlike the other settings; sDanmakuOpen below is an instance field despite its
     * prefix.
     */
    private static boolean sVoiceMute;
    private boolean sDanmakuOpen = true;

    private final VideoPlayerFactoryLoader mVideoPlayerFactoryProxy;

    private Object mVideoPlayerObj;

    private UVideoPlayerProxy mUVideoPlayerProxy;

    private int mWifiOption = NO_WIFI_DEFAULT;
    private int mQualityOption = 0;
    public static VideoPlayerManager getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (VideoPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoPlayerManager(context);
                }
            }
        }
        return sInstance;
    }

    private VideoPlayerManager(final Context context) {
        // Only the application context is kept in this long-lived singleton.
        mContext = context.getApplicationContext();
        mVideoPlayerFactoryProxy = new VideoPlayerFactoryLoader(context);
        // Each callback only writes a log line, all at error level; load failures reported here
        // are not passed to any caller.
        mVideoPlayerFactoryProxy.setOnLoadVideoPlayerFactoryListener(new OnLoadVideoPlayerFactoryListener() {
            @Override
            public void onCheckVideoPlayerFactoryUpdateFail(int errorCode, String errorMsg) {
                Log.e(TAG, "onCheckUpdateFail: " + errorMsg);
            }

            @Override
            public void onCheckVideoPlayerFactoryUpdateStart() {
                Log.e(TAG, "onCheckUpdateStart");
            }

            @Override
            public void onCheckVideoPlayerFactoryUpdateSuccess() {
                Log.e(TAG, "onCheckUpdateSuccess");
            }

            @Override
            public void onLoadVideoPlayerFactoryFail(int errorCode, String errorMsg) {
                Log.e(TAG, "onLoadFail: " + errorMsg);
            }

            @Override
            public void onLoadVideoPlayerFactoryStart() {
                Log.e(TAG, "onLoadStart");
            }

            @Override
            public void onLoadVideoPlayerFactorySuccess(boolean isFromDynamic) {
                Log.e(TAG, "onLoadSuccess: " + isFromDynamic);
            }
        });
    }

    public boolean getAudioMute() {
        return sVoiceMute;
    }

    public boolean getDanmakuStatus() {
        return sDanmakuOpen;
    }

    public int getQualityOption() {
        return mQualityOption;
    }

    public void getVideoPlayer(String playerType,@NonNull Callback callback) {
        L.d("VideoLoader getVideoPlayer");
        // The cached proxy is returned without checking playerType, so a different type requested
        // later still gets the first player until release.
        if (mUVideoPlayerProxy != null) {
            L.d("VideoLoader getVideoPlayer user cache:" + mUVideoPlayerProxy.hashCode());
            callback.onSuccess(mUVideoPlayerProxy);
            return;
        }
        mVideoPlayerFactoryProxy.loadVideoPlayer(playerType,null, new LoadVideoPlayerCallback() {
            @Override
            public void onLoadVideoPlayerFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }

            @Override
            public void onLoadVideoPlayerSuccess(Object media) {
                if (media != null) {
                    // If two calls start before either succeeds, both load and the later success
                    // replaces the cached proxy.
                    mVideoPlayerObj = media;
                    mUVideoPlayerProxy = new UVideoPlayerProxy(mVideoPlayerObj);
                    L.d("VideoLoader getVideoPlayer new player:" + mUVideoPlayerProxy.hashCode());
                    callback.onSuccess(mUVideoPlayerProxy);
                } else {
                    // A null object is reported to the caller as a failure with code 0 and message
                    // "null obj".
                    onLoadVideoPlayerFail(0, "null obj");
                }
            }
        });
    }

    public String getVideoPlayerVersionName(){
        return mVideoPlayerFactoryProxy.getVersionName();
    }

    public int getWifiOption() {
        return mWifiOption;
    }

    public void loadNewVideoPlayer(String playerType,@NonNull Callback callback) {
        mVideoPlayerFactoryProxy.loadVideoPlayer(playerType,null, new LoadVideoPlayerCallback() {
            @Override
            public void onLoadVideoPlayerFail(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }

            @Override
            public void onLoadVideoPlayerSuccess(Object player) {
                if (player != null) {
                    // Not cached, so release never touches it; the caller must stop and release
                    // this proxy itself.
                    callback.onSuccess(new UVideoPlayerProxy(player));
                } else {
                    onLoadVideoPlayerFail(0, "null obj");
                }
            }
        });
    }

    public void preLoad() {
        // Passes no callback, so the caller of preLoad gets no result from this method.
        mVideoPlayerFactoryProxy.load(null);
    }

    public void release() {
        // mVideoPlayerObj and mUVideoPlayerProxy are set together, so the proxy is non-null here;
        // stop runs before release.
        if (mVideoPlayerObj != null) {
            mUVideoPlayerProxy.stop();
            mUVideoPlayerProxy.release();
            mUVideoPlayerProxy = null;
            mVideoPlayerObj = null;
        }
    }

    public interface Callback {
        void onFail(int errorCode, String errorMsg);

        void onSuccess(UVideoPlayerProxy uVideoPlayerProxy);
    }
    public void setAudioMute(final boolean mute) {
         sVoiceMute = mute;
    }


    public void setDanmakuStatus(final boolean open) {
        sDanmakuOpen = open;
    }

    public void setQualityOption(int qualityOption) {
        mQualityOption = qualityOption;
    }

    public void setWifiOption(int wifiOption) {
        mWifiOption = wifiOption;
    }
}
