/*
 * Contract for a filter run after a network call, returning CONTINUE or STOP.
 */
package com.brivovia.pre.lib.network.filter;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;

public interface IAfterFilter extends INetFilter {

    /**
     * @param context
     * @return CONTINUE,STOP
     */
    String doAfter(SdkNetworkContext context);

}
