/*
 * Ends the before-filter chain by sending the request asynchronously. With no built request it
 * sets a network-error response, passes the context to FilterUtils.handleExceptionCallBack and
 * returns STOP. Otherwise it records the send start time, creates the Call from the context's
 * client and hands it to the ApiID. It then enqueues the call with a NetworkCallbackAdapter, which
 * carries the outcome into the after-filters.
 */
package com.brivovia.pre.lib.network.filter.before;

import androidx.annotation.NonNull;

import com.brivovia.pre.lib.network.domain.NetworkCallbackAdapter;
import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IBeforeFilter;
import com.brivovia.pre.lib.network.util.FilterUtils;
import com.brivovia.pre.lib.okhttp3.Call;

/**
 * The last before-filter: sends the request. Its outcome comes back through
 * NetworkCallbackAdapter into the after-filters.
 */
public class ExecuteCallBeforeFilter implements IBeforeFilter {

    private static final String TAG = "ExecuteCallBeforeFilter";

    @Override
    public String doBefore(SdkNetworkContext context) {
        if (context.networkRequest == null) {
            // no url: nothing to send
            context.sdkNetworkResponse = new SdkNetworkResponse(context.apiKey, "ANDROID_SYS_NETWORK_ERROR", "网络错误");
            FilterUtils.handleExceptionCallBack(context);
            return "STOP";
        }
        if (context.stats != null) {
            context.stats.netSendStartTime = System.currentTimeMillis();
        }
        Call call = context.sdkNetworkManager.getHttpClient().newCall(context.networkRequest);
        if (context.apiId != null) {
            // Set before enqueue, so a cancel issued from this point on reaches the call.
            context.apiId.setCall(call);
        }
        call.enqueue(new NetworkCallbackAdapter(context));
        return "CONTINUE";
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }
}
