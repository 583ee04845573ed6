/*
 * Registers before and after filters and runs them, either from the first filter or from a named
 * one.
 */
package com.brivovia.pre.lib.network.filter.manager;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.filter.IAfterFilter;
import com.brivovia.pre.lib.network.filter.IBeforeFilter;

public interface FilterManager {

    void addBefore(IBeforeFilter beforeFilter);

    void addAfter(IAfterFilter afterFilter);

    void callback(String filterName, SdkNetworkContext content);

    void start(String filterName, SdkNetworkContext content);
}
