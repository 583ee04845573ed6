/*
 * Replaces the message of a failed response with a user-facing text chosen by failure kind: no
 * network, network error, timeout, locked API, then locked IP. Successful responses, and failures
 * that match none of these kinds, keep their message. The filter always returns CONTINUE, so later
 * filters still run.
 */
package com.brivovia.pre.lib.network.filter.after;

import androidx.annotation.NonNull;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IAfterFilter;

/**
 * 将错误类型映射为提示信息
 */
public class ErrorCodeMappingAfterFilter implements IAfterFilter {

    private static final String TAG = "CodeMappingAfterFilter";

    @Override
    public String doAfter(SdkNetworkContext context) {
        SdkNetworkResponse sdkNetworkResponse = context.sdkNetworkResponse;
        if (sdkNetworkResponse.isApiSuccess()) {
            return "CONTINUE";
        }
        // Checks run in order, so the first kind a response matches decides its message.
        if (sdkNetworkResponse.isNoNetwork()) {
            sdkNetworkResponse.setRetMsg("网络竟然崩溃了");
        } else if (sdkNetworkResponse.isNetworkError()) {
            sdkNetworkResponse.setRetMsg("网络竟然崩溃了");
        } else if (sdkNetworkResponse.isNetworkTimeout()) {
            sdkNetworkResponse.setRetMsg("异步调用超时");
        } else if (sdkNetworkResponse.isApiLockedResult()) {
            sdkNetworkResponse.setRetMsg("服务竟然出错了");
        } else if (sdkNetworkResponse.isIpLocked()) {
            //阻止IP访问
            sdkNetworkResponse.setRetMsg("竟然被挤爆了");
        }
        return "CONTINUE";
    }

    @NonNull
    @Override
    public String getName() {
        return TAG;
    }

}
