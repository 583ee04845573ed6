/*
 * Collects per-request options into one SdkNetworkProp through chained setters, then, when
 * asyncRequest is called, turns the request's URL, name and body into a POST request inside a
 * fresh SdkNetworkContext. That context links back to this builder, its options, the listener and
 * the statistics record created in the constructor. The filter chain from the manager's config is
 * then started with the context, either inline or on the request thread pool. The ApiID stored in
 * the context is returned to the caller.
 */
package com.brivovia.pre.lib.network.domain;

import android.os.Handler;
import android.text.TextUtils;

import com.brivovia.pre.lib.network.filter.manager.FilterManager;
import com.brivovia.pre.lib.network.ok.OKStatistics;
import com.brivovia.pre.lib.network.ok.OkRequest;
import com.brivovia.pre.lib.network.ok.SDKNetworkManager;
import com.brivovia.pre.lib.network.util.FilterUtils;
import com.brivovia.pre.lib.network.util.SDKUtils;
import com.brivovia.pre.lib.network.util.StringUtils;
import com.brivovia.pre.lib.okhttp3.MediaType;
import com.brivovia.pre.lib.okhttp3.Request;
import com.brivovia.pre.lib.okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkRequestBuilder {

    private final static String TAG = "RequestBuilder";
    public NetworkListener listener;
    /**
     * Every context made by createNetworkContext gets this same object as its property, so setter
     * calls made after that still reach it.
     */
    public final SdkNetworkProp mInstanceProp = new SdkNetworkProp();
    public OKStatistics stat = null;
    public SdkNetworkContext networkContext;
    public SdkNetworkRequest sdkNetworkRequest;

    /**
     * Creates a placeholder context and a statistics record from the manager, and attaches a new
     * OkRequest carrying the manager's instance id and that record to the given request object.
     */
    public NetworkRequestBuilder(SDKNetworkManager sdkNetworkManager, SdkNetworkRequest sdkNetworkRequest) {
        this.networkContext = new SdkNetworkContext(sdkNetworkManager);
        this.stat = sdkNetworkManager.newStatisticStat();
        this.stat.apiKey = sdkNetworkRequest.getApiName();
        this.sdkNetworkRequest = sdkNetworkRequest;
        this.sdkNetworkRequest.setOkRequest(new OkRequest(sdkNetworkManager.getInstanceId(), stat));
    }

    /**
     * Replaces the placeholder context with a fully built one and attaches a new ApiID before the
     * filters start, so the filters and the caller share it.
     */
    private ApiID asyncRequest(NetworkListener networkListener) {
        this.stat.startTime = System.currentTimeMillis();
        networkContext = createNetworkContext(networkContext.sdkNetworkManager, networkListener);
        networkContext.apiId = new ApiID(null, networkContext);
        try {
            // Filters run on the calling thread only when it is a worker thread and the network is ready
            if (SDKUtils.isMainThread() || !networkContext.sdkNetworkManager.checkNetworkInit()) {
                // The task reads the networkContext field when it runs, not a copy taken at
                // submission.
                SdkNetworkExecutorFactory.getRequestThreadPoolExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        networkContext.stats.startExecuteTime = System.currentTimeMillis();
                        FilterManager filterManager = networkContext.sdkNetworkManager.getSdkNetworkConfig().filterManager;
                        if (filterManager != null) {
                            filterManager.start(null, networkContext);
                        }
                        FilterUtils.checkFilterManager(filterManager, networkContext);
                    }
                });
            } else {
                FilterManager filterManager = networkContext.sdkNetworkManager.getSdkNetworkConfig().filterManager;
                if (filterManager != null) {
                    filterManager.start(null, networkContext);
                }
                FilterUtils.checkFilterManager(filterManager, networkContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable localThrowable) {

        }
        return this.networkContext.apiId;
    }

    /**
     * A null list is ignored; otherwise it replaces any list set earlier rather than adding to it.
     */
    public NetworkRequestBuilder addCacheKeyParamBlackList(List<String> cacheKeyParamBlackList) {
        if (cacheKeyParamBlackList != null) {
            mInstanceProp.cacheKeyBlackList = cacheKeyParamBlackList;
        }
        return this;
    }

    /**
     * Both key and value must be non-empty or the pair is ignored; the map is created on first use
     * and a repeated key keeps the last value.
     */
    public NetworkRequestBuilder addHttpQueryParameter(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (mInstanceProp.queryParameterMap == null) {
                mInstanceProp.queryParameterMap = new HashMap<>();
            }
            mInstanceProp.queryParameterMap.put(key, value);
        }
        return this;
    }

    public NetworkRequestBuilder addListener(NetworkListener networkListener) {
        this.listener = networkListener;
        return this;
    }

    public void commitStatData(boolean shouldCommitStat) {
        if (this.stat != null) {
            this.stat.commitStat = shouldCommitStat;
        }
    }

    /**
     * Chooses the proxy type from the listener: null gets a base proxy around a
     * DefaultNetworkCallBack, a cache listener gets the cache proxy, and any other listener gets
     * the base proxy.
     */
    public SdkNetworkBaseListenerProxy createListenerProxy(NetworkListener networkListener) {
        if (networkListener == null) {
            return new SdkNetworkBaseListenerProxy(new DefaultNetworkCallBack());
        }
        if (networkListener instanceof NetworkSdkCallback.NetworkCacheListener) {
            return new SdkNetworkCacheListenerProxy(networkListener);
        }
        return new SdkNetworkBaseListenerProxy(networkListener);
    }

    /**
     * Also stores the new context in the builder's field, so getInstance returns it afterwards.
     */
    public SdkNetworkContext createNetworkContext(SDKNetworkManager sdkNetworkManager, NetworkListener receiver) {
        networkContext = new SdkNetworkContext(sdkNetworkManager);
        networkContext.sdkNetworkRequest = this.sdkNetworkRequest;
        networkContext.property = mInstanceProp;
        networkContext.networkListener = receiver;
        networkContext.networkRequestBuilder = this;
        networkContext.apiKey = sdkNetworkRequest.getApiName();
        networkContext.baseUrl = sdkNetworkRequest.getApiUrl();
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

        // The body always uses the form-urlencoded type with the request's data bytes.
        RequestBody mRequestBody = RequestBody.create(mediaType,sdkNetworkRequest.getData());
        String url = sdkNetworkRequest.getApiUrl();
        // With an empty URL no Request is built, so networkRequest stays null and stats and seqNo
        // are left unset.
        if (!TextUtils.isEmpty(url)) {
            if (stat != null) {
                stat.startTime = System.currentTimeMillis();
                stat.domain = StringUtils.getDomain(sdkNetworkRequest.getApiUrl());
                networkContext.stats = this.stat;
                networkContext.seqNo = networkContext.stats.seqNo;
            }
            // Every request is sent as POST, tagged with the API name and the statistics record.
            Request.Builder mRequestBuilder = new Request.Builder()
                    .url(sdkNetworkRequest.getApiUrl())
                    .apiKey(sdkNetworkRequest.getApiName())
                    .stats(this.stat).post(mRequestBody);
            Map<String, String> headerFiled = mInstanceProp.requestHeaders;
            if (headerFiled != null) {
                for (Map.Entry<String, String> entry : headerFiled.entrySet()) {
                    // Null entries are skipped.
                    if (entry != null) {
                        mRequestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            networkContext.networkRequest = mRequestBuilder.build();
        }
        return networkContext;
    }

    public NetworkRequestBuilder forceRefreshCache() {
        mInstanceProp.forceRefreshCache = true;
        return this;
    }

    public SdkNetworkContext getInstance() {
        return networkContext;
    }

    public Object getReqContext() {
        return mInstanceProp.reqContext;
    }

    public NetworkRequestBuilder handler(Handler requestHandler) {
        mInstanceProp.handler = requestHandler;
        return this;
    }

    /**
     * Null or empty maps are ignored. The first map kept is stored by reference, so later calls
     * merge into that same map and a repeated key takes the newer value.
     */
    public NetworkRequestBuilder headers(Map<String, String> requestHeaders) {
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            if (mInstanceProp.requestHeaders != null) {
                mInstanceProp.requestHeaders.putAll(requestHeaders);
            } else {
                mInstanceProp.requestHeaders = requestHeaders;
            }
        }
        return this;
    }

    /**
     * Records the result code before committing, so the committed record carries it; nothing
     * happens when there is no statistics record.
     */
    public void onEndAndCommitStat(int resultCode) {
        if (this.stat != null) {
            this.stat.retCode = resultCode;
            this.stat.onEndAndCommit();
        }
    }

    public NetworkRequestBuilder protocol(ProtocolEnum protocol) {
        if (protocol != null) {
            mInstanceProp.protocol = protocol;
        }
        return this;
    }

    public NetworkRequestBuilder reqContext(Object reqContext) {
        this.mInstanceProp.reqContext = reqContext;
        return this;
    }

    public NetworkRequestBuilder reqMethod(MethodEnum method) {
        if (method != null) {
            mInstanceProp.method = method;
        }
        return this;
    }

    /**
     * Unlike the timeout setters, any value is stored, including zero or negative ones.
     */
    public NetworkRequestBuilder retryTime(int retryTime) {
        mInstanceProp.retryTimes = retryTime;
        return this;
    }

    public NetworkRequestBuilder setBizId(int bizId) {
        this.mInstanceProp.bizId = bizId;
        return this;
    }

    /**
     * Zero or negative values are ignored and the earlier timeout stays.
     */
    public NetworkRequestBuilder setConnectionTimeoutMilliSecond(int timeoutMillis) {
        if (timeoutMillis > 0) {
            mInstanceProp.connTimeout = timeoutMillis;
        }
        return this;
    }

    public NetworkRequestBuilder setSocketTimeoutMilliSecond(int timeoutMillis) {
        if (timeoutMillis > 0) {
            mInstanceProp.socketTimeout = timeoutMillis;
        }
        return this;
    }

    public NetworkRequestBuilder useCache() {
        mInstanceProp.useCache = true;
        return this;
    }

    /**
     * Uses the listener set by addListener, which may be null.
     */
    public ApiID asyncRequest() {
        return asyncRequest(this.listener);
    }
}
