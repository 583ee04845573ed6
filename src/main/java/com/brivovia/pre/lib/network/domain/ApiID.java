/*
 * Lets a caller cancel a request in flight. ExecuteCallBeforeFilter stores the Call only once it
 * has created it, so cancelApiCall returns false before sending. The field is volatile so that a
 * cancel from another thread sees it.
 */
package com.brivovia.pre.lib.network.domain;

import com.brivovia.pre.lib.okhttp3.Call;

/**
 * Handle of one request in flight, to cancel it.
 */
public class ApiID {
    private volatile Call call;
    private final SdkNetworkContext networkContext;

    public ApiID(Call call, SdkNetworkContext networkContext) {
        this.call = call;
        this.networkContext = networkContext;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Cancels the HTTP call, if it has been sent; false when there is none.
     */
    public boolean cancelApiCall() {
        if (call == null) {
            return false;
        }
        call.cancel();
        return true;
    }
}
