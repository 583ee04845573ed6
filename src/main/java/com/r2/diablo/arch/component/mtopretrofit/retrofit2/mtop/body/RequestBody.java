/*
 * Collects request parameters into a JSON object through a builder, then serializes them, merging
 * process-wide client parameters at serialization time. Parameters registered through the static
 * methods live in static maps shared by every body. toJSONString writes those into the body's own
 * mParams on each call, so serializing changes the object and registered keys overwrite caller
 * keys of the same name. Values from parameter factories are merged whether or not the
 * client-parameter flag is set.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBody {
    public static RequestBodyBuilder createBuilder() {
        return new RequestBodyBuilder();
    }

    /**
     * The map is created on first use; registering the same name again replaces the earlier value
     * for all later serializations.
     */
    public static void addClientParams(String name, String value) {
        if (mClientParamsMap == null) {
            mClientParamsMap = new HashMap<>(2);
        }
        mClientParamsMap.put(name, value);
    }

    @Deprecated
    public static void addClientParamsFactory(String name, IPublicParamFactory factory) {
        // A null factory is silently ignored rather than stored.
        if (factory != null) {
            if (mClientParamFactoryMap == null) {
                mClientParamFactoryMap = new HashMap<>(2);
            }
            mClientParamFactoryMap.put(name, factory);
        }
    }

    private static Map<String, String> mClientParamsMap;
    private static Map<String, IPublicParamFactory> mClientParamFactoryMap;

    public final JSONObject mParams;
    private boolean useClientParam;

    /**
     * Hashes the current serialized params, so the value can differ before and after toJSONString
     * has merged client parameters into mParams.
     */
    public int getParamsHashCode() {
        return mParams != null ? mParams.toJSONString().hashCode() : 0;
    }

    public String toJSONString() {
        // Fixed client parameters are merged only when the builder left useClientParams true, its
        // default.
        if (useClientParam) {
            if (mClientParamsMap != null && !mClientParamsMap.isEmpty()) {
                for(Map.Entry<String, String> entry :mClientParamsMap.entrySet()){
                    mParams.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // createPublicParam runs on every serialization, so factory values are taken fresh each
        // time rather than cached.
        if (mClientParamFactoryMap != null && !mClientParamFactoryMap.isEmpty()) {
            for (Map.Entry<String, IPublicParamFactory> entry : mClientParamFactoryMap
                    .entrySet()) {
                mParams.put(entry.getKey(), entry.getValue().createPublicParam());
            }
        }

        return mParams.toJSONString();
    }

    private RequestBody(RequestBodyBuilder builder) {
        // The builder's JSONObject is taken by reference, so puts on the builder after build still
        // change this body.
        this.mParams = builder.mParams;
        this.useClientParam = builder.useClientparams;
    }

    public static class RequestBodyBuilder {
        public boolean useClientparams = true;

        private RequestBodyBuilder() {

        }

        public final JSONObject mParams = new JSONObject();

        public RequestBodyBuilder useClientParams(boolean useClientparams) {
            this.useClientparams = useClientparams;
            return this;
        }

        public RequestBodyBuilder put(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBodyBuilder put(String key, Integer value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBodyBuilder put(String key, Boolean value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBodyBuilder put(String key, Float value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBodyBuilder put(String key, Double value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBodyBuilder put(String key, Long value) {
            mParams.put(key, value);
            return this;
        }

        /**
         * Arrays, objects and lists are stored as JSON strings rather than nested values, e.g. key
         * ids with [1,2] is sent as "ids":"[1,2]".
         */
        public RequestBodyBuilder put(String key, JSONArray value) {
            mParams.put(key, JSON.toJSONString(value));
            return this;
        }

        public RequestBodyBuilder put(String key, JSONObject value) {
            mParams.put(key, JSON.toJSONString(value));
            return this;
        }

        public RequestBodyBuilder put(String key, List value) {
            mParams.put(key, JSON.toJSONString(value));
            return this;
        }

        /**
         * A null or empty map adds nothing; each entry overwrites any earlier value under the same
         * key.
         */
        public RequestBodyBuilder put(Map<String, String> map) {
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    mParams.put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public RequestBody build() {
            return new RequestBody(this);
        }

    }
}
