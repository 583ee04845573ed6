/*
 * Passes responses that exist and have a non-negative response code. Otherwise it creates a
 * response if none exists, then overwrites its api, code and message with a network-error result.
 * It then fires the exception callback and stops the chain.
 */
package com.brivovia.pre.lib.network.filter.after;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IAfterFilter;
import com.brivovia.pre.lib.network.util.FilterUtils;

/**
 * 是否发生网络异常
 */
public class NetworkErrorAfterFilter implements IAfterFilter {

    private static final String TAG = "NetworkErrorAfterFilter";

    @Override
    public String doAfter(SdkNetworkContext context) {
        SdkNetworkResponse sdkNetworkResponse = context.sdkNetworkResponse;
        if (sdkNetworkResponse != null && sdkNetworkResponse.getResponseCode() >= 0) {
            return "CONTINUE";
        }
        if (sdkNetworkResponse == null) {
            sdkNetworkResponse = new SdkNetworkResponse(context.apiKey, "ANDROID_SYS_NETWORK_ERROR", "网络错误");
            context.sdkNetworkResponse = sdkNetworkResponse;
        }
        // These are set even for an existing response with a negative code, so every failing case
        // ends with this api key and code.
        sdkNetworkResponse.setApi(context.apiKey);
        sdkNetworkResponse.setRetCode("ANDROID_SYS_NETWORK_ERROR");
        sdkNetworkResponse.setRetMsg("网络错误");
        //通知异常回调
        FilterUtils.handleExceptionCallBack(context);
        return "STOP";
    }

    @Override
    public String getName() {
        return TAG;
    }

}
