/*
 * Mutable per-request state shared by the builder, the filter chain and the listener proxies: the
 * request inputs and options, the built HTTP request, fields for the HTTP and SDK responses, the
 * statistics record and the manager. All fields are public and set directly; only the manager is
 * given at construction.
 */
package com.brivovia.pre.lib.network.domain;

import androidx.annotation.Nullable;

import com.brivovia.pre.lib.network.ok.OKStatistics;
import com.brivovia.pre.lib.network.ok.SDKNetworkManager;
import com.brivovia.pre.lib.okhttp3.Request;
import com.brivovia.pre.lib.okhttp3.Response;

import java.util.Map;

public class SdkNetworkContext {

    public String apiKey;
    public ApiID apiId;

    public Map<String, String> queryParams;
    /**
     * Stays null when the builder had no URL or no statistics record.
     */
    @Nullable
    public OKStatistics stats;
    public SdkNetworkProp property;
    public String baseUrl;
    public String seqNo;
    public ResponseSource responseSource;
    public Request networkRequest;
    public Response networkResponse;
    public NetworkListener networkListener;
    public NetworkRequestBuilder networkRequestBuilder;
    public SdkNetworkResponse sdkNetworkResponse;
    public SdkNetworkRequest sdkNetworkRequest;
    public SDKNetworkManager sdkNetworkManager;


    public SdkNetworkContext(SDKNetworkManager sdkNetworkManager) {
        this.sdkNetworkManager = sdkNetworkManager;
    }
}
