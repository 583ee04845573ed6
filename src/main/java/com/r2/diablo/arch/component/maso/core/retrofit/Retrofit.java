/*
 * Holds what every service call shares: the call factory, base address, converter and call adapter
 * factories, and the executor that callbacks run on. Subclasses turn a service interface, alone or
 * with a post URL, into an implementation, and they build each method's ServiceMethod, which asks
 * this class for its call adapter and converters. Each lookup walks its factory list in order and
 * uses the first factory that answers, so the list order decides which one wins. When none
 * answers, the lookup throws IllegalArgumentException naming the type.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.Call;
import com.r2.diablo.arch.component.maso.core.http.HttpUrl;
import com.r2.diablo.arch.component.maso.core.http.OkHttpCallFactory;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

/** Turns a service interface into calls; subclasses say how a method becomes a call. */
public abstract class Retrofit {
    /**
     * Two ServiceMethod caches, keyed by Method and by a string; this class never writes them, and
     * LinkedHashMap keeps insertion order.
     */
    public final Map<Method, ServiceMethod> serviceMethodCache = new LinkedHashMap<>();
    public final Map<String, ServiceMethod> serviceMethodStringCache = new LinkedHashMap<>();
    public final Call.Factory callFactory;
    /**
     * Not final, unlike the other fields, so the base address can be replaced after build.
     */
    public HttpUrl baseUrl;
    public final List<Converter.Factory> converterFactories;
    public final List<CallAdapter.Factory> adapterFactories;
    public final Executor callbackExecutor;
    public final boolean validateEagerly;

    public Retrofit(Call.Factory callFactory, HttpUrl baseUrl, List<Converter.Factory> converterFactories,
                    List<CallAdapter.Factory> adapterFactories, Executor callbackExecutor, boolean validateEagerly) {
        // With no factory given, every call goes through a new default OkHttpClient.
        this.callFactory = callFactory != null ? callFactory : new OkHttpCallFactory(new OkHttpClient());
        this.baseUrl = baseUrl;
        this.converterFactories = converterFactories;
        this.adapterFactories = adapterFactories;
        this.callbackExecutor = callbackExecutor;
        this.validateEagerly = validateEagerly;
    }

    public abstract <T> T create(Class<T> service);

    public abstract <T> T create(String postUrl, Class<T> service);

    public abstract ServiceMethod loadServiceMethod(Method method);

    public abstract ServiceMethod loadServiceMethod(String postUrl, Method method);

    /**
     * Builds the ServiceMethod of each method up front, so a bad declaration fails when the
     * service is created. Default methods are skipped because they run their own body. Only
     * declared methods are seen, and Utils.validateServiceInterface rejects interfaces that extend
     * others.
     */
    public void eagerlyValidateMethods(Class<?> service) {
        for (Method method : service.getDeclaredMethods()) {
            if (!Platform.get().isDefaultMethod(method)) {
                loadServiceMethod(method);
            }
        }
    }

    public CallAdapter<?> callAdapter(Type returnType, Annotation[] annotations) {
        for (CallAdapter.Factory factory : adapterFactories) {
            CallAdapter<?> adapter = factory.get(returnType, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("Could not locate call adapter for " + returnType);
    }

    @SuppressWarnings("unchecked")
    public <T> Converter<ResponseBody, T> responseBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<ResponseBody, ?> converter = factory.responseBodyConverter(type, annotations, this);
            if (converter != null) {
                // The cast is unchecked: if the converter's output does not match T, a
                // ClassCastException surfaces later, where the value is used.
                return (Converter<ResponseBody, T>) converter;
            }
        }
        throw new IllegalArgumentException("Could not locate ResponseBody converter for " + type);
    }

    public Converter<Object, String> requestBodyConverter(Type type, Annotation[] annotations) {
        for (Converter.Factory factory : converterFactories) {
            Converter<Object, String> converter = factory.requestBodyConverter(type, annotations, this);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalArgumentException("Could not locate RequestBody converter for " + type);
    }

    public abstract static class Builder {
        public Call.Factory callFactory;
        public Executor callbackExecutor;
        public HttpUrl baseUrl;
        /**
         * Only adapter factories are collected here; the converter list is left to build().
         */
        public final List<CallAdapter.Factory> adapterFactories = new ArrayList<>();
        public boolean validateEagerly;

        public Builder callFactory(Call.Factory factory) {
            // Each setter rejects null at once with a NullPointerException that carries the given
            // message.
            this.callFactory = Utils.checkNotNull(factory, "factory == null");
            return this;
        }

        public Builder callbackExecutor(Executor executor) {
            this.callbackExecutor = Utils.checkNotNull(executor, "executor == null");
            return this;
        }

        public Builder baseUrl(HttpUrl baseUrl) {
            this.baseUrl = Utils.checkNotNull(baseUrl, "baseUrl == null");
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            // The string is checked for null before parsing, then cut down to scheme, host and
            // port.
            return baseUrl(HttpUrl.parse(Utils.checkNotNull(baseUrl, "baseUrl == null")));
        }

        public abstract Retrofit build();
    }
}
