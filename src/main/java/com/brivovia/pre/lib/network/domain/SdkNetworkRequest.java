/*
 * Serializable value object for one API call: name, URL, raw body bytes and a timeout are fixed at
 * construction, while dataParams and the OkRequest attached by the builder are public and mutable.
 */
package com.brivovia.pre.lib.network.domain;

import com.brivovia.pre.lib.network.ok.OkRequest;

import java.io.Serializable;
import java.util.Map;

public class SdkNetworkRequest implements Serializable {
    private String apiName;
    private String apiUrl;
    private int timeout;

    public Map<String, String> dataParams;

    private byte[] data;

    public OkRequest okRequest;

    public SdkNetworkRequest(String apiName, String apiUrl, byte[] data, int timeout) {
        this.apiUrl = apiUrl;
        this.apiName = apiName;
        this.data = data;
        this.timeout = timeout;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public byte[] getData() {
        return data;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setOkRequest(OkRequest okRequest) {
        this.okRequest = okRequest;
    }

    @Override
    public String toString() {
        // The byte array is appended as an object reference, so the text shows its type and
        // identity hash rather than its contents.
        return new StringBuilder(64).append("SDKRequest [apiName=").append(this.apiName).append(", data=").append(this.data).append("]").toString();
    }
}
