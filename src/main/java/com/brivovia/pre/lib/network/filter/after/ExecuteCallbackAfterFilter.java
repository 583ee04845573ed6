/*
 * Records the response's return code and HTTP status in the context's stats. It then wraps the
 * response in a finish event tagged with the request's sequence number. The event goes, with the
 * request context, to the listener when that listener implements the finish-listener interface.
 * Errors thrown by the listener are logged and swallowed, so the chain always continues.
 */
package com.brivovia.pre.lib.network.filter.after;

import android.util.Log;

import com.brivovia.pre.lib.network.domain.NetworkFinishEvent;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.NetworkSdkCallback;
import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IAfterFilter;

public class ExecuteCallbackAfterFilter implements IAfterFilter {

    private static final String TAG = "CallbackAfterFilter";

    @Override
    public String doAfter(SdkNetworkContext context) {
        //调用callback
        SdkNetworkResponse sdkNetworkResponse = context.sdkNetworkResponse;
        context.stats.topRetCode = sdkNetworkResponse.getRetCode();
        context.stats.statusCode = sdkNetworkResponse.getResponseCode();
        NetworkFinishEvent networkFinishEvent = new NetworkFinishEvent(sdkNetworkResponse);
        networkFinishEvent.seqNo = context.seqNo;
        NetworkListener callback = context.networkListener;
        // Catching Throwable keeps a failing listener from reaching the manager's catch block,
        // which would overwrite the response with an init error.
        try {
            if (callback instanceof NetworkSdkCallback.NetworkFinishListener) {
                ((NetworkSdkCallback.NetworkFinishListener) callback).onFinished(networkFinishEvent, context.property.reqContext);
            }
        } catch (Throwable throwable) {
            //忽略
            Log.e(TAG, context.seqNo + " call FinishListener error,apiKey=" + context.sdkNetworkRequest.getApiName(), throwable);
        }
        return "CONTINUE";
    }

    @Override
    public String getName() {
        return TAG;
    }
}
