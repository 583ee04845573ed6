/*
 * Finish event for cached data, the type IRemoteCacheListener.onCached receives; it differs from
 * its parent only in a toString that omits seqNo.
 */
package com.brivovia.pre.lib.network.domain;

/**
 * 缓存数据事件
 */
public class NetworkCacheEvent extends NetworkFinishEvent {

    public NetworkCacheEvent(SdkNetworkResponse sdkNetworkResponse) {
        super(sdkNetworkResponse);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128).append("NetworkCacheEvent [")
                .append(" sdkNetworkResponse=").append(getSdkNetworkResponse())
                .append("]");
        return sb.toString();
    }
}
