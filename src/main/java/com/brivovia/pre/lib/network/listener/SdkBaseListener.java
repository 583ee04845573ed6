/*
 * Common state for the listener wrappers: the caller's listener and the NetworkBusiness whose
 * request it belongs to.
 */
package com.brivovia.pre.lib.network.listener;

import com.brivovia.pre.lib.network.domain.NetworkBusiness;
import com.brivovia.pre.lib.network.domain.NetworkListener;

public abstract class SdkBaseListener {

    public NetworkListener listener = null;
    public NetworkBusiness networkBusiness = null;

    public SdkBaseListener(NetworkBusiness networkBusiness, NetworkListener listener) {
        this.networkBusiness = networkBusiness;
        this.listener = listener;
    }
}
