/*
 * Adds cache delivery to the base proxy: when the wrapped listener accepts cache events, a cached
 * result is passed on and the proxy is marked cached, which makes the base onFinished drop later
 * unsuccessful, unlocked network results.
 */
package com.brivovia.pre.lib.network.domain;

public class SdkNetworkCacheListenerProxy extends SdkNetworkBaseListenerProxy implements NetworkSdkCallback.NetworkCacheListener {


    public SdkNetworkCacheListenerProxy(NetworkListener paramNetworkListener) {
        super(paramNetworkListener);
    }


    @Override
    public void onCached(NetworkCacheEvent event, Object reqContext) {
        if ((this.listener instanceof NetworkSdkCallback.NetworkCacheListener)) {

            ((NetworkSdkCallback.NetworkCacheListener) this.listener).onCached(event, reqContext);
            this.isCached = true;
        }
    }
}
