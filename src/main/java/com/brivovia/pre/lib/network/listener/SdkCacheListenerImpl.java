/*
 * Handles a cached response for a request and passes it to the caller's listener. Canceled tasks
 * and missing listener, event or response end it silently. The callback runs at once on the
 * current thread when the business has its own handler. Otherwise it is posted to HandlerMgr for
 * main-thread delivery.
 */
package com.brivovia.pre.lib.network.listener;

import android.util.Log;

import com.brivovia.pre.lib.network.domain.IRemoteBaseListener;
import com.brivovia.pre.lib.network.domain.IRemoteCacheListener;
import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkCacheEvent;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.NetworkSdkCallback;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.handler.HandlerMgr;
import com.brivovia.pre.lib.network.handler.HandlerParam;
import com.brivovia.pre.lib.network.ok.OKStatistics;

public class SdkCacheListenerImpl extends SdkBaseListener implements
        NetworkSdkCallback.NetworkCacheListener {

    private static final String TAG = "CacheListenerImpl";

    public SdkCacheListenerImpl(NetworkBusiness networkBusiness, NetworkListener listener) {
        super(networkBusiness, listener);
    }

    @Override
    public void onCached(NetworkCacheEvent event, Object reqContext) {
        String seqNo = this.networkBusiness.getSeqNo();
        // Cancellation is checked here and again in HandlerMgr, because the task may be canceled
        // while the message is queued.
        if (this.networkBusiness.isTaskCanceled()) {
            return;
        }

        if (listener == null) {
            return;
        }

        if (event == null) {
            return;
        }


        SdkNetworkResponse sdkNetworkResponse = event.getSdkNetworkResponse();
        if (sdkNetworkResponse == null) {
            return;
        }

        OKStatistics stat = sdkNetworkResponse.getStat();

        HandlerParam handlerMsg = HandlerMgr.getHandlerMsg(listener, event, this.networkBusiness);
        handlerMsg.sdkNetworkResponse = sdkNetworkResponse;
        // The business is marked as cached before delivery, on both the direct and the posted
        // path.
        networkBusiness.isCached = true;

        // When the business supplies its own handler, this runs inline and mirrors HandlerMgr's
        // ON_CACHED branch: statistics first, then the callback.
        if (this.networkBusiness.mInstanceProp.handler != null) {
            if (stat != null) {
                stat.commitStatData(true);
            }

            try {
                // Same fallback as the main-thread path: a listener without onCached receives
                // onSuccess, and any exception is logged, not rethrown.
                if (handlerMsg.listener instanceof IRemoteCacheListener
                        ) {
                    ((IRemoteCacheListener) handlerMsg.listener).onCached(
                            event, reqContext);
                } else {
                    ((IRemoteBaseListener) handlerMsg.listener).onSuccess(
                            handlerMsg.networkBusiness.getRequestType(),
                            handlerMsg.sdkNetworkResponse, reqContext);
                }
            } catch (Throwable e) {
                Log.e(TAG, seqNo + " listener onCached callback error in self-defined handler.",
                        e);
            }

        } else {
            // The statistics are committed by HandlerMgr on this path, so they are not committed
            // here.
            HandlerMgr.instance()
                    .obtainMessage(HandlerMgr.ON_CACHED, handlerMsg)
                    .sendToTarget();
        }
    }
}
