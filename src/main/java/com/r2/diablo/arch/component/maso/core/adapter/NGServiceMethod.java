/*
 * Holds a gateway service method's settings and builds them from the method's reflection data and
 * the NGRetrofit it belongs to. The builder resolves the path and the NGApi fields, then the call
 * adapter, the converters, fixed headers, interceptors and the cache manager. The gateway is not
 * set by the builder; callers set it afterwards.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import com.r2.diablo.arch.component.maso.core.annotation.NGApi;
import com.r2.diablo.arch.component.maso.core.base.MagaManager;
import com.r2.diablo.arch.component.maso.core.http.Headers;
import com.r2.diablo.arch.component.maso.core.interceptor.Interceptor;
import com.r2.diablo.arch.component.maso.core.network.datadroid.cache.DroidCacheManager;
import com.r2.diablo.arch.component.maso.core.retrofit.Retrofit;
import com.r2.diablo.arch.component.maso.core.retrofit.ServiceMethod;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

/** A gateway service method: its business type (which picks the gateways), paging, interceptors and cache. */
public class NGServiceMethod<T> extends ServiceMethod<T> {
    public String businessType;
    public String pageType;
    public List<Interceptor> interceptors;
    public DroidCacheManager cacheManager;
    /** The name of the gateway the call goes to first. */
    public String gateway;

    /**
     * build() leaves gateway null, so this is the only place it gets a value.
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public static class NGBuilder {
        private final Retrofit retrofit;
        private final Method method;
        private final String postUrl;

        public NGBuilder(Retrofit retrofit, Method method) {
            this(retrofit, method, null);
        }

        public NGBuilder(Retrofit retrofit, Method method, String postUrl) {
            this.retrofit = retrofit;
            this.method = method;
            this.postUrl = postUrl;
        }

        public NGServiceMethod build() {
            // Built as NGServiceMethod<Object> and returned as a raw type, because the answer type
            // is only known at runtime.
            NGServiceMethod<Object> result = new NGServiceMethod<>();
            NGApi api = method.getAnnotation(NGApi.class);
            // The path is chosen in this order: an explicit post URL, then the NGApi value, then
            // "/" plus the method name. Example: a method fetchList with neither gets
            // "/fetchList"; with @NGApi("/api/list") it gets "/api/list".
            result.relativeUrl = postUrl != null ? postUrl : api != null ? api.value() : "/" + method.getName();
            result.businessType = api != null ? api.businessType() : "";
            result.pageType = api != null ? api.pageType() : "";
            result.callFactory = retrofit.callFactory;
            result.callAdapter = retrofit.callAdapter(method.getGenericReturnType(), method.getAnnotations());
            // This must follow the adapter lookup, because the adapter supplies the answer type
            // that the converter is chosen for.
            Type responseType = result.callAdapter.responseType();
            result.responseConverter = retrofit.responseBodyConverter(responseType, method.getAnnotations());
            // The request converter is chosen for Object, so every request body uses the same
            // converter whatever the parameter type.
            result.requestConverter = retrofit.requestBodyConverter(Object.class, method.getAnnotations());
            result.baseUrl = retrofit.baseUrl;
            // The trace id is the build time in milliseconds, so every call made through this
            // method object carries the same value.
            result.headers = new Headers.Builder().add("user-agent", MagaManager.INSTANCE.userAgent)
                    .add("x-biu-traceid", String.valueOf(System.currentTimeMillis())).build();
            // The cast throws ClassCastException for any Retrofit that is not an NGRetrofit.
            NGRetrofit ngRetrofit = (NGRetrofit) retrofit;
            result.interceptors = ngRetrofit.interceptors;
            // When the NGRetrofit has no cache manager, each built method gets its own new
            // DroidCacheManager(64, null).
            result.cacheManager = ngRetrofit.cacheManager != null ? ngRetrofit.cacheManager : new DroidCacheManager(64, null);
            return result;
        }
    }
}
