/*
 * Holds the settings for one Mtop request as a value object whose fields are filled in by its
 * nested Builder. Builder starts from fixed defaults, takes chained setter calls, and build()
 * copies every builder field into a new instance. After that, the outer class only exposes
 * getters, and getRequestUniqueId combines the API name, version and HTTP method into one key. The
 * header and query-parameter arrays are passed by reference from builder to instance, so the
 * caller and every built object share the same array.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.CacheType;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.JsonTypeEnum;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.MethodEnum;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.ProtocolEnum;

/**
 * Mtop request anntoations
 */
public class MtopRequestAnnotations {
    /**
     * The NonNull marks on apiName and apiVersion are only annotations, with no runtime check.
     * Builder sets both in its constructor (apiVersion defaults to "1.0"), but a null passed to
     * the constructor or to setApiVersion still reaches this field.
     */
    @NonNull
    private String apiName;
    @NonNull
    private String apiVersion;
    private int connectTimeout;
    private int socketTimeout;
    private int retryTime;
    private String domain;
    private MethodEnum methodEnum;
    private ProtocolEnum protocolEnum;
    private JsonTypeEnum jsonTypeEnum;
    private int netInfo;
    /**
     * Returned as the same array that was passed to Builder.setHeaders, not a copy, so writing
     * into the array later changes what this object reports.
     */
    private String[] headers;
    private String[] httpQueryParameters;
    private String data;
    private boolean isUseWua;
    private boolean isNeedLogin;
    private boolean isNeedEcode;
    private boolean isNeedSession;
    private boolean isNoCache;
    private boolean isUseCache;
    private String cacheKey;
    private CacheType cacheType;
    private int reqSource;
    private String ttid;
    private String ReqBizExt;

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getData() {
        return data;
    }

    public String getDomain() {
        return domain;
    }

    public String[] getHeaders() {
        return headers;
    }

    public String[] getHttpQueryParameters() {
        return httpQueryParameters;
    }

    public JsonTypeEnum getJsonTypeEnum() {
        return jsonTypeEnum;
    }

    public MethodEnum getMethodEnum() {
        return methodEnum;
    }

    public int getNetInfo() {
        return netInfo;
    }

    public ProtocolEnum getProtocolEnum() {
        return protocolEnum;
    }

    public String getReqBizExt() {
        return ReqBizExt;
    }

    public int getReqSource() {
        return reqSource;
    }

    /**
     * The unique flag of the the current request, and combine with apiName, apiVersion and methodEnum
     * @return current request unique flag
     */
    public String getRequestUniqueId() {
        return apiName + "@" + apiVersion + "@" + methodEnum.getMethod();
    }

    public int getRetryTime() {
        return retryTime;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public String getTtid() {
        return ttid;
    }

    /**
     * Autoboxes the primitive flag, so the Boolean it returns is never null.
     */
    public Boolean getUseWua() {
        return isUseWua;
    }

    public boolean isNeedEcode() {
        return isNeedEcode;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public boolean isNeedSession() {
        return isNeedSession;
    }

    public boolean isNoCache() {
        return isNoCache;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    /**
     * A fluent builder that mirrors every field of the outer class; each chaining setter returns
     * this so calls can be strung together. Fields that no setter touches keep the constructor
     * defaults, or Java's defaults: false for the flags and null for strings, arrays and enums.
     */
    public static final class Builder {
        private String apiName;
        private String apiVersion;
        private MethodEnum methodEnum;
        private boolean isUseWua;
        private boolean isNeedLogin;
        private boolean isNeedEcode;
        private String cacheKey;
        private CacheType cacheType;
        private int connectTimeout;
        private boolean isNeedSession;
        private boolean isNoCache;
        private boolean isUseCache;
        private ProtocolEnum protocolEnum;
        private String[] httpQueryParameters;
        private String domain;
        private JsonTypeEnum jsonTypeEnum;
        private int netInfo;
        private int retryTime;
        private int socketTimeout;
        private String[] headers;
        private String data;
        private int reqSource;
        private String ttid;
        private String ReqBizExt;

        /**
         * Sets the defaults a request gets when nothing is overridden: connect timeout 10000,
         * socket timeout 15000, netInfo -1, retryTime 1, reqSource 0, apiVersion "1.0".
         * jsonTypeEnum is explicitly null. The method passed here can still be replaced later
         * through setMethodEnum.
         */
        public Builder(@NonNull MethodEnum methodEnum, @NonNull String apiName) {
            this.methodEnum = methodEnum;
            this.apiName = apiName;
            this.jsonTypeEnum = null;
            this.connectTimeout = 10000;
            this.socketTimeout = 15000;
            this.netInfo = -1;
            this.retryTime = 1;
            this.reqSource = 0;
            this.apiVersion = "1.0";
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setMethodEnum(MethodEnum methodEnum) {
            this.methodEnum = methodEnum;
            return this;
        }

        public Builder setUseWua(boolean useWua) {
            isUseWua = useWua;
            return this;
        }

        /**
         * Stores the caller's array reference without copying it; the same applies to
         * setHttpQueryParameters.
         */
        public Builder setHeaders(String[] headers) {
            this.headers = headers;
            return this;
        }

        public Builder setNeedLogin(boolean needLogin) {
            isNeedLogin = needLogin;
            return this;
        }

        /**
         * Unlike the other setters, this returns void, so it cannot sit in a call chain and must
         * be called as a separate statement on the builder.
         */
        public void setNeedEcode(boolean needEcode) {
            isNeedEcode = needEcode;
        }

        /**
         * The only getter on the builder, letting code read the ecode flag before build().
         */
        public boolean isNeedEcode() {
            return isNeedEcode;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setNeedSession(boolean needSession) {
            isNeedSession = needSession;
            return this;
        }

        /**
         * noCache and useCache are separate flags; the builder stores both as given and does not
         * resolve a case where both are true.
         */
        public Builder setNoCache(boolean noCache) {
            isNoCache = noCache;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            isUseCache = useCache;
            return this;
        }

        public Builder setProtocolEnum(ProtocolEnum protocolEnum) {
            this.protocolEnum = protocolEnum;
            return this;
        }

        public Builder setHttpQueryParameters(String[] httpQueryParameters) {
            this.httpQueryParameters = httpQueryParameters;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setJsonTypeEnum(JsonTypeEnum jsonTypeEnum) {
            this.jsonTypeEnum = jsonTypeEnum;
            return this;
        }

        public Builder setNetInfo(int netInfo) {
            this.netInfo = netInfo;
            return this;
        }

        public Builder setRetryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setReqSource(int reqSource) {
            this.reqSource = reqSource;
            return this;
        }

        public Builder setTtid(String ttid) {
            this.ttid = ttid;
            return this;
        }

        /**
         * The argument goes into the ReqBizExt field, which build() copies across and getReqBizExt
         * returns.
         */
        public Builder setReqBizExt(String extraInfo) {
            this.ReqBizExt = extraInfo;
            return this;
        }

        /**
         * Makes a new instance on every call, so one builder can produce several objects. Later
         * setter calls do not affect objects already built, except through the shared header and
         * query-parameter arrays. The nested class can write the outer class's private fields
         * directly.
         */
        public MtopRequestAnnotations build() {
            MtopRequestAnnotations annotation = new MtopRequestAnnotations();
            annotation.apiName = apiName;
            annotation.apiVersion = apiVersion;
            annotation.methodEnum = methodEnum;
            annotation.isUseWua = isUseWua;
            annotation.headers = headers;
            annotation.isNeedLogin = isNeedLogin;
            annotation.isNeedEcode = isNeedEcode;
            annotation.cacheKey = cacheKey;
            annotation.cacheType = cacheType;
            annotation.connectTimeout = connectTimeout;
            annotation.isNeedSession = isNeedSession;
            annotation.isNoCache = isNoCache;
            annotation.isUseCache = isUseCache;
            annotation.protocolEnum = protocolEnum;
            annotation.httpQueryParameters = httpQueryParameters;
            annotation.domain = domain;
            annotation.jsonTypeEnum = jsonTypeEnum;
            annotation.netInfo = netInfo;
            annotation.retryTime = retryTime;
            annotation.socketTimeout = socketTimeout;
            annotation.reqSource = reqSource;
            annotation.data = data;
            annotation.ttid = ttid;
            annotation.ReqBizExt = ReqBizExt;
            return annotation;
        }
    }
}
