/*
 * Bundles what the main-thread handler needs to deliver one callback: the caller's listener, the
 * event, the owning business and its response.
 */
package com.brivovia.pre.lib.network.handler;

import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkEvent;
import com.brivovia.pre.lib.network.domain.NetworkListener;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;

import java.io.Serializable;

public class HandlerParam implements Serializable {

    private static final long serialVersionUID = 9196408638670689787L;

    public NetworkListener listener;
    public NetworkEvent event;
    public NetworkBusiness networkBusiness;
    /**
     * Not set by the constructor; the listener wrappers assign it right after building the param.
     */
    public SdkNetworkResponse sdkNetworkResponse;

    public HandlerParam(NetworkListener listener, NetworkEvent event,
                        NetworkBusiness networkBusiness) {
        this.listener = listener;
        this.event = event;
        this.networkBusiness = networkBusiness;
    }

}
