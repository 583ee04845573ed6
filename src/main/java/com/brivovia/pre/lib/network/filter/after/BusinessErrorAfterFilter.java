/*
 * Stops the after-chain when the response carries no byte data, marking it
 * ANDROID_SYS_JSONDATA_BLANK and firing the exception callback; otherwise it passes the response
 * on.
 */
package com.brivovia.pre.lib.network.filter.after;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IAfterFilter;
import com.brivovia.pre.lib.network.util.FilterUtils;

/**
 * 检查jsondata,如果没有jsondata返回异常
 */
public class BusinessErrorAfterFilter implements IAfterFilter {

    private static final String TAG = "ErrorAfterFilter";


    @Override
    public String doAfter(SdkNetworkContext context) {
        SdkNetworkResponse sdkNetworkResponse = context.sdkNetworkResponse;
        // Assumes sdkNetworkResponse is non-null, which NetworkErrorAfterFilter ensures when it
        // runs earlier in the chain.
        if (sdkNetworkResponse.getBytedata() != null) {
            return "CONTINUE";
        } else {
            sdkNetworkResponse.setRetCode("ANDROID_SYS_JSONDATA_BLANK");
            sdkNetworkResponse.setRetMsg("返回JSONDATA为空");
        }
        FilterUtils.handleExceptionCallBack(context);
        return "STOP";
    }

    @Override
    public String getName() {
        return TAG;
    }

}
