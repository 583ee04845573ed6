package com.brivovia.pre.lib.network.domain;

/**
 * 回拨接口：支持缓存数据的callback
 */
public interface IRemoteCacheListener extends NetworkListener {

    /**
     * 缓存数据回调
     */
    void onCached(NetworkCacheEvent cacheEvent, Object reqContext);
}
