/*
 * Keeps one process-wide instance that hands out one VideoPlayerFactoryLoader per player type,
 * creating each on first request and reusing it afterwards. The Context from the first getInstance
 * call is kept for every loader; contexts passed later are ignored.
 */
package com.r2.diablo.arch.component.uniformplayer.loader;

import android.content.Context;

import com.norrirel.videoplayer.api.Constant;
import com.norrirel.videoplayer.loader.VideoPlayerFactoryLoader;

import java.util.concurrent.ConcurrentHashMap;

public class FixedVideoPlayerFactoryLoader {

    private static final String TAG = "FixedVideoPlayerFactoryLoader";

    /**
     * volatile so the double-checked locking below lets other threads see a fully built instance.
     */
    private static volatile FixedVideoPlayerFactoryLoader sInstance;
    private final Context mContext;
    private final ConcurrentHashMap<String, VideoPlayerFactoryLoader> mLoaderMaps;

    public static FixedVideoPlayerFactoryLoader getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (FixedVideoPlayerFactoryLoader.class) {
                if (sInstance == null) {
                    sInstance = new FixedVideoPlayerFactoryLoader(context);
                }
            }
        }
        return sInstance;
    }

    private FixedVideoPlayerFactoryLoader(final Context context) {
        mLoaderMaps = new ConcurrentHashMap<String, VideoPlayerFactoryLoader>();
        mContext = context;
    }

    public VideoPlayerFactoryLoader getFactoryLoader(final @Constant.PlayerType String playerType) {
        if (!mLoaderMaps.containsKey(playerType)) {
            synchronized (mLoaderMaps) {
                // Checked again under the lock so two threads asking for the same new type create
                // only one loader.
                if (!mLoaderMaps.containsKey(playerType)) {
                    mLoaderMaps.put(playerType, new VideoPlayerFactoryLoader(mContext,playerType));
                }
            }
        }
        return mLoaderMaps.get(playerType);
    }
}
