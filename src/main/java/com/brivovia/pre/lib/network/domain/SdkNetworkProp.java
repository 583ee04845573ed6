/*
 * Holds one request's settings as plain public fields with no checks and no defaults beyond
 * Java's: numbers start at 0, booleans at false and references at null until set.
 */
package com.brivovia.pre.lib.network.domain;

import android.os.Handler;

import java.util.List;
import java.util.Map;

/**
 * The settings of one request, set through NetworkRequestBuilder.
 */
public class SdkNetworkProp {
    public List<String> cacheKeyBlackList;
    public Map<String, String> queryParameterMap;
    public boolean forceRefreshCache;
    public Object reqContext;
    public Handler handler;
    public Map<String, String> requestHeaders;
    public ProtocolEnum protocol;
    public MethodEnum method;
    public int retryTimes;
    public int bizId;
    public int connTimeout;
    public int socketTimeout;
    public boolean useCache;
}
