/*
 * Immutable Stetho response record built from a request id, URL, status code, message and
 * multi-valued headers. The headers are flattened by DevUtil.convertHeaders.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.dev;

import com.facebook.stetho.inspector.network.NetworkEventReporter;

import java.util.List;
import java.util.Map;

public class MTOPInspectorResponse extends MTOPInspectorHeaders implements NetworkEventReporter.InspectorResponse {

    private final String mRequestId;
    private final String mRequestUrl;
    private final int mRespCode;
    private final String mRespMsg;

    public MTOPInspectorResponse(String requestId, String url, Map<String, List<String>> headers, int respCode, String respMsg) {
        super(DevUtil.convertHeaders(headers));
        mRequestId = requestId;
        mRequestUrl = url;
        mRespCode = respCode;
        mRespMsg = respMsg;
    }

    /**
     * Derived from the request id's hash, so responses to different requests get different ids
     * unless the hashes collide.
     */
    @Override
    public int connectionId() {
        return mRequestId.hashCode();
    }

    @Override
    public boolean connectionReused() {
        // Connection reuse and disk-cache origin are not tracked, so both report false.
        return false;
    }

    @Override
    public boolean fromDiskCache() {
        return false;
    }

    @Override
    public String reasonPhrase() {
        return mRespMsg;
    }

    @Override
    public String requestId() {
        return mRequestId;
    }

    @Override
    public int statusCode() {
        return mRespCode;
    }

    @Override
    public String url() {
        return mRequestUrl;
    }
}
