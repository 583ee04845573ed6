/*
 * Wraps a caller's listener, keeps the last finished response and request context, and wakes any
 * thread waiting on the proxy's monitor before forwarding the finish event to listeners that
 * accept it.
 */
package com.brivovia.pre.lib.network.domain;

import android.util.Log;

public class SdkNetworkBaseListenerProxy extends DefaultNetworkCallBack {
    private static final String TAG = "ListenerProxy";

    public NetworkListener listener = null;
    public SdkNetworkResponse response = null;
    public Object reqContext = null;
    public boolean isCached = false;

    public SdkNetworkBaseListenerProxy(NetworkListener listener) {
        this.listener = listener;
    }


    @Override
    public void onFinished(NetworkFinishEvent event, Object reqContext) {
        // A null event or null response leaves the earlier values in place.
        if ((event != null) && (event.getSdkNetworkResponse() != null)) {
            this.response = event.getSdkNetworkResponse();
            this.reqContext = reqContext;
        }
        // Wakes every thread waiting on this proxy, whether or not the event carried a response.
        synchronized (this) {
            try {
                notifyAll();
            } catch (Exception localException) {
                Log.e(TAG, "[onFinished] notify error");
            }
        }
        if (listener instanceof NetworkSdkCallback.NetworkFinishListener) {
            // After a cache hit, only forward a successful or locked network result
            if ((isCached) && ((response == null) || ((!response.isApiSuccess()) && (!response.isIpLocked()) && (!response.isApiLockedResult())))) {
                return;
            }
            ((NetworkSdkCallback.NetworkFinishListener) listener).onFinished(event, reqContext);
        }
    }
}
