/*
 * Handles the final response of a request after the same cancel and null checks as the cache
 * wrapper. It calls doFinish on the business inline when the business has its own handler.
 * Otherwise it posts ON_FINISHED to the main-thread HandlerMgr.
 */
package com.brivovia.pre.lib.network.listener;

import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkFinishEvent;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.NetworkSdkCallback;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.handler.HandlerMgr;
import com.brivovia.pre.lib.network.handler.HandlerParam;

public class SdkFinishListenerImpl extends SdkBaseListener implements
        NetworkSdkCallback.NetworkFinishListener {

    private static final String TAG = "FinishListenerImpl";

    public SdkFinishListenerImpl(NetworkBusiness networkBusiness, NetworkListener listener) {
        super(networkBusiness, listener);
    }


    @Override
    public void onFinished(NetworkFinishEvent event, Object reqContext) {
        // A canceled task drops the response before any object is built or message posted.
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

        HandlerParam handlerMsg = HandlerMgr.getHandlerMsg(listener, event, this.networkBusiness);
        handlerMsg.sdkNetworkResponse = sdkNetworkResponse;
        // Inline path: unlike HandlerMgr, it commits the statistics without first setting reqSize.
        if (this.networkBusiness.mInstanceProp.handler != null) {
            handlerMsg.networkBusiness.doFinish(sdkNetworkResponse);
            if (sdkNetworkResponse.getStat() != null) {
                sdkNetworkResponse.getStat().commitStatData(true);
            }
        } else {
            // doFinish and the statistics commit run later on the main thread, in
            // HandlerMgr.handleMessage.
            HandlerMgr.instance()
                    .obtainMessage(HandlerMgr.ON_FINISHED, handlerMsg)
                    .sendToTarget();
        }
    }
}
