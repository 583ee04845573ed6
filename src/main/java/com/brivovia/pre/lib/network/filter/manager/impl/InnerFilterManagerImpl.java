/*
 * Builds the default filter chains and runs them. There is one before filter, and four after
 * filters: network check, empty-data check, message mapping, then listener callback. start and
 * callback walk their list and stop on STOP or null. Any exception replaces the response with an
 * SDK-init error and fires the exception callback.
 */
package com.brivovia.pre.lib.network.filter.manager.impl;

import com.brivovia.pre.lib.network.domain.SdkNetworkContext;
import com.brivovia.pre.lib.network.domain.SdkNetworkResponse;
import com.brivovia.pre.lib.network.filter.IAfterFilter;
import com.brivovia.pre.lib.network.filter.IBeforeFilter;
import com.brivovia.pre.lib.network.filter.after.BusinessErrorAfterFilter;
import com.brivovia.pre.lib.network.filter.after.ErrorCodeMappingAfterFilter;
import com.brivovia.pre.lib.network.filter.after.ExecuteCallbackAfterFilter;
import com.brivovia.pre.lib.network.filter.after.NetworkErrorAfterFilter;
import com.brivovia.pre.lib.network.filter.before.ExecuteCallBeforeFilter;
import com.brivovia.pre.lib.network.util.FilterUtils;
import com.brivovia.pre.lib.network.util.StringUtils;

public class InnerFilterManagerImpl extends AbstractFilterManager {

    public InnerFilterManagerImpl() {
        addBefore(new ExecuteCallBeforeFilter());

        addAfter(new NetworkErrorAfterFilter());
        addAfter(new BusinessErrorAfterFilter());
        addAfter(new ErrorCodeMappingAfterFilter());
        // The callback filter is registered last, so a STOP from either error filter skips it, and
        // only the exception callback reports the failure.
        addAfter(new ExecuteCallbackAfterFilter());
    }

    @Override
    public void callback(String filterName, SdkNetworkContext content) {
        // A blank name runs the chain from the start. Otherwise filters are skipped until one's
        // name matches, so "CodeMappingAfterFilter" runs only the last two after filters. A name
        // that matches no filter runs nothing.
        boolean bFollow = StringUtils.isBlank(filterName);
        try {
            for (IAfterFilter filter : afterFilters) {
                if (!bFollow) {
                    if (filterName.equals(filter.getName())) {
                        // from current on
                        bFollow = true;
                    } else {
                        continue;
                    }
                }
                String action = filter.doAfter(content);
                if (action == null || "STOP" == action) {
                    return;
                }
            }

        } catch (Exception e) {
            // The exception may come from any filter mid-chain, so the partly processed response
            // is replaced with a fresh error response.
            e.printStackTrace();
            content.sdkNetworkResponse = new SdkNetworkResponse(content.apiKey, "ANDROID_SYS_SDK_INIT_ERROR", "SDK初始化失败");
            FilterUtils.handleExceptionCallBack(content);
        }
    }

    @Override
    public void start(String filterName, SdkNetworkContext content) {
        // Uses the same resume-by-name rule as callback, applied to the before filters.
        boolean bFollow = StringUtils.isBlank(filterName);
        try {
            for (IBeforeFilter filter : beforeFilters) {
                if (!bFollow) {
                    if (filterName.equals(filter.getName())) {
                        // from current on
                        bFollow = true;
                    } else {
                        continue;
                    }
                }
                String action = filter.doBefore(content);
                if (action == null || "STOP" == action) {
                    return;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            content.sdkNetworkResponse = new SdkNetworkResponse(content.apiKey, "ANDROID_SYS_SDK_INIT_ERROR", "SDK初始化失败");
            FilterUtils.handleExceptionCallBack(content);
        }
    }


}
