/*
 * Declares two listener subtypes: one is notified with a cached result, the other with the
 * finished result, each given the request context.
 */
package com.brivovia.pre.lib.network.domain;

public class NetworkSdkCallback {

    public static interface NetworkCacheListener extends NetworkListener {
        void onCached(NetworkCacheEvent event, Object reqContext);
    }

    public static interface NetworkFinishListener extends NetworkListener {
        void onFinished(NetworkFinishEvent netWorkFinishEvent, Object reqContext);
    }
}
