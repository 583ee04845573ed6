/*
 * Global registry of MediaPlayerLoadState records keyed by player-type string. getMediaPlayerState
 * creates an uninitialized record on first lookup, so it never returns null and every caller
 * shares one record per type. resetMediaPlayerState swaps in a fresh record so load can start
 * again, while anyone holding the old record keeps the old reference.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter;

import com.norrirel.videoplayer.api.Constant;

import java.util.HashMap;

public class MediaPlayerLoadStateHelper {

    public static MediaPlayerLoadStateHelper INSTANCE = new MediaPlayerLoadStateHelper();

    public HashMap<String, MediaPlayerLoadState> mMediaPlayerLoadStateMap;

    public static MediaPlayerLoadStateHelper getInstance() {
        return INSTANCE;
    }

    public MediaPlayerLoadStateHelper() {
        mMediaPlayerLoadStateMap = new HashMap<>();
    }

    public MediaPlayerLoadState getMediaPlayerState(@Constant.PlayerType String playerType) {
        if (!mMediaPlayerLoadStateMap.containsKey(playerType)) {
            mMediaPlayerLoadStateMap.put(playerType, new MediaPlayerLoadState(playerType));
        }
        return mMediaPlayerLoadStateMap.get(playerType);
    }

    public void resetMediaPlayerState(@Constant.PlayerType String playerType) {
        mMediaPlayerLoadStateMap.put(playerType, new MediaPlayerLoadState(playerType));
    }
}
