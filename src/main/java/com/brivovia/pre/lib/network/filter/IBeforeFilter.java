/*
 * Contract for a filter run before a network call, returning CONTINUE or STOP.
 */
package com.brivovia.pre.lib.network.filter;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;

public interface IBeforeFilter extends INetFilter {

    /**
     * @param context
     * @return CONTINUE,STOP
     */
    String doBefore(SdkNetworkContext context);

}
