/*
 * Builds a java.lang.reflect proxy that the network layer calls instead of the caller's listener.
 * The proxy always implements the finish callback interface and adds the cache one when needed.
 * All calls go to a DynamicProxyHandler wrapping the same business and listener.
 */
package com.brivovia.pre.lib.network.listener;

import com.brivovia.pre.lib.network.domain.IRemoteCacheListener;
import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.NetworkSdkCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SdkListenerProxyFactory {

    public static NetworkListener getSdkListenerProxy(NetworkBusiness networkBusiness,
                                                      NetworkListener listener) {
        List<Class<?>> eventHandlerTypesList = new ArrayList<Class<?>>();

        eventHandlerTypesList.add(NetworkSdkCallback.NetworkFinishListener.class);

        // The cache interface is added when the listener handles onCached or the business uses the
        // cache. A plain listener with caching on still receives cached data, through onSuccess.
        if (listener instanceof IRemoteCacheListener
                || networkBusiness.mInstanceProp.useCache) {
            eventHandlerTypesList.add(NetworkSdkCallback.NetworkCacheListener.class);
        }

        Class<?>[] eventHandlerTypes = eventHandlerTypesList
                .toArray(new Class<?>[eventHandlerTypesList.size()]);

        // The interfaces are cast to NetworkListener, so the finish and cache callback interfaces
        // must extend it, or the cast fails at runtime.
        return (NetworkListener) Proxy
                .newProxyInstance(NetworkListener.class.getClassLoader(),
                        eventHandlerTypes, new DynamicProxyHandler(networkBusiness, listener));
    }

}
