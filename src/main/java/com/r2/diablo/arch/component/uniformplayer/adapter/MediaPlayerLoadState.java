/*
 * Mutable load record for one player type. It holds the type's position in the uninitialized,
 * loading, loaded or loadFailed progression and, after a dynamic load, the class loader for the
 * player classes. The setters do no transition checks; MediaPlayerAdapter.load decides the order.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter;

import com.norrirel.videoplayer.api.Constant;

public class MediaPlayerLoadState {
    public enum LoadState {
        uninitialized,
        loading,
        loaded,
        loadFailed
    }

    @Constant.PlayerType
    private String mPlayerType;
    private ClassLoader mDynamicClassLoader;
    private LoadState mLoadState = LoadState.uninitialized;

    public MediaPlayerLoadState(@Constant.PlayerType String playerType) {
        mPlayerType = playerType;
    }

    public ClassLoader getDynamicClassLoader() {
        return mDynamicClassLoader;
    }

    public LoadState getLoadState() {
        return mLoadState;
    }

    public String getPlayerType() {
        return mPlayerType;
    }

    public void setDynamicClassLoader(ClassLoader classLoader) {
        mDynamicClassLoader = classLoader;
    }

    public void setLoadState(LoadState state) {
        mLoadState = state;
    }
}
