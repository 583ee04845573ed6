/*
 * Invocation handler behind the listener proxies from SdkListenerProxyFactory: it routes each
 * proxied callback by method name to a finish or cache wrapper sharing the same business and
 * listener.
 */
package com.brivovia.pre.lib.network.listener;

import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DynamicProxyHandler implements InvocationHandler {
    private SdkFinishListenerImpl finishListener;
    /**
     * Created on the first onCached call only, since proxies without the cache interface never
     * need it.
     */
    private SdkCacheListenerImpl cacheListener;
    private NetworkBusiness networkBusiness;
    private NetworkListener listener;

    public DynamicProxyHandler(final NetworkBusiness networkBusiness, NetworkListener listener) {
        finishListener = new SdkFinishListenerImpl(networkBusiness, listener);
        this.networkBusiness = networkBusiness;
        this.listener = listener;
    }

    private SdkCacheListenerImpl getCacheListener() {
        if (cacheListener == null) {
            cacheListener = new SdkCacheListenerImpl(networkBusiness, listener);
        }
        return cacheListener;
    }


    @Override
    public Object invoke(Object proxy, Method method,
                         Object[] args) throws Throwable {

        // Matching by name lets the same Method object be invoked on the wrapper, which implements
        // that interface method.
        if (method.getName().equals("onFinished")) {
            return method.invoke(finishListener, args);
        }

        if (method.getName().equals("onCached")) {
            return method.invoke(getCacheListener(), args);
        }

        // Any other method, including those declared by Object, does nothing and returns null.
        return null;
    }
}
