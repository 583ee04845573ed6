// Stand-in for Taobao APM (not served by any registry): the launcher's second part; with automatic collection off it starts nothing.
package com.taobao.monitor.adapter;

import android.app.Application;

import com.taobao.monitor.adapter.common.TBAPMConstants;

import java.util.Map;

public class TBAPMAdapterLauncherPart2 {
    public void init(Application application, Map<String, Object> params) {
        if (TBAPMConstants.open) {
            new SimpleApmInitiator().init(application, params == null ? new java.util.HashMap<>() : new java.util.HashMap<>(params));
        }
    }
}
