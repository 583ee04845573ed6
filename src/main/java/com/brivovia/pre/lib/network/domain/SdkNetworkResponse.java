/*
 * Result of one API call as seen by listeners: return code and message, raw body, HTTP status,
 * headers, statistics, caching policy and where the data came from. The status checks derive
 * everything from two fields: the string return code, through ErrorConstant, and the integer
 * response code, compared with fixed values. Every field is plain get and set with no validation.
 */
package com.brivovia.pre.lib.network.domain;

import com.brivovia.pre.lib.network.ok.OKStatistics;
import com.brivovia.pre.lib.network.ok.ResponsePolicy;
import com.brivovia.pre.lib.network.util.ErrorConstant;

import java.util.List;
import java.util.Map;

public class SdkNetworkResponse {

    private String api;
    private byte[] bytedata;
    private String retCode;
    private String retMsg;
    /**
     * Inside this class ResponseSource names the nested enum below, which shadows the package's
     * ResponseSource class, so a new response starts marked as a network result.
     */
    private ResponseSource responseSource = ResponseSource.NETWORK_REQUEST;
    private ResponsePolicy policy = ResponsePolicy.DEFAULT;
    private OKStatistics okStat;
    private Map<String, List<String>> headerFields;
    private int responseCode;

    public String getApi() {
        return api;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public ResponsePolicy getPolicy() {
        return this.policy;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public ResponseSource getSource() {
        return responseSource;
    }

    public OKStatistics getStat() {
        return okStat;
    }

    /**
     * True only when the stored response code is exactly 509; the default of 0 gives false.
     */
    public boolean isApiLockedResult() {
        return ((509) == this.responseCode);
    }

    /**
     * Needs both a success return code and a non-null body; a success code with null bytes still
     * counts as failure.
     */
    public boolean isApiSuccess() {
        return (ErrorConstant.isSuccess(this.getRetCode())) && (null != getBytedata());
    }

    /**
     * Compared with 508; the base proxy treats this and the 509 case like success when deciding
     * whether to forward a result after a cache hit.
     */
    public boolean isIpLocked() {
        return ((508) == this.responseCode);
    }

    public boolean isNetworkError() {
        return ErrorConstant.isNetworkError(this.getRetCode());
    }

    public boolean isNetworkTimeout() {
        return ErrorConstant.isNetworkTimeout(this.getRetCode());
    }

    public boolean isNoNetwork() {
        return ErrorConstant.isNoNetwork(this.getRetCode());
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public void setOkStat(OKStatistics okStat) {
        this.okStat = okStat;
    }

    public void setPolicy(ResponsePolicy responsePolicy) {
        this.policy = responsePolicy;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setSource(ResponseSource respSource) {
        this.responseSource = respSource;
    }

    public SdkNetworkResponse() {
    }

    public SdkNetworkResponse(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public SdkNetworkResponse(String api, String retCode, String retMsg) {
        this.api = api;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    /**
     * Distinguishes fresh cache, expired cache and network results; only NETWORK_REQUEST is used
     * as a default in this class.
     */
    public static enum ResponseSource {
        FRESH_CACHE,
        EXPIRED_CACHE, NETWORK_REQUEST
    }
}
