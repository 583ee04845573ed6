/*
 * Turns an annotated service interface into a dynamic proxy. Each interface method is parsed once
 * into a ServiceMethod, which fixes its request factory, how its call is returned and the
 * converter of its reply data. Each invocation then builds a new MtopCall from those parts and the
 * arguments, and returns it as it is, through a call adapter, or by suspending. Factories are
 * tried in the order they were added, and the first non-null one wins.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.stat.MtopRetrofitStatListener;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopCall;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopCallFactory;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopRequestAnnotations;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopRequestFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Makes service interfaces whose annotated methods call mtop APIs through an Mtop client. A method
 * returns a {@link Call}, a type that an added {@link CallAdapter.Factory} adapts (e.g. LiveData),
 * or is a Kotlin suspend function returning {@link Response}. The reply's data is converted by the
 * first {@link Converter.Factory} that takes the type.
 */
public final class MtopRetrofit {
    private final Mtop mtop;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> callAdapterFactories;
    private final MtopCallLogStat callLogStat;

    private MtopRetrofit(Builder builder) {
        mtop = builder.mtop;
        // Copies the lists, so factories added to the builder after build do not reach this
        // instance.
        converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        callAdapterFactories = Collections.unmodifiableList(new ArrayList<>(builder.callAdapterFactories));
        // Built even when the listener is null; MtopCallLogStat then drops every step.
        callLogStat = new MtopCallLogStat(builder.statListener);
    }

    public Mtop mtop() {
        return mtop;
    }

    public <T> T create(Class<T> service) {
        // Uses no default request annotations, so only each method's own annotations apply.
        return create(null, service);
    }

    /** Like create(service), with the request settings of the annotations under the methods' own. */
    @SuppressWarnings("unchecked")
    public <T> T create(final MtopRequestAnnotations annotations, final Class<T> service) {
        // java.lang.reflect.Proxy can only implement interfaces.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // The cache belongs to this proxy, so two create calls on the same service parse its
        // methods separately. Two threads that first call one method together may each parse it,
        // and the later put replaces the earlier.
        final Map<Method, ServiceMethod> serviceMethods = new ConcurrentHashMap<>();
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods such as toString and hashCode run on this MtopRetrofit, not on
                // the proxy.
                return method.invoke(this, args);
            }
            ServiceMethod serviceMethod = serviceMethods.get(method);
            if (serviceMethod == null) {
                // Parse errors are thrown to the caller of the method. Nothing is cached in that
                // case, so every later call parses again and throws again.
                serviceMethod = new ServiceMethod(method, annotations);
                serviceMethods.put(method, serviceMethod);
            }
            // Proxy passes null for a method without parameters; the empty array keeps the
            // argument count at zero.
            return serviceMethod.invoke(args != null ? args : new Object[0]);
        });
    }

    private Converter<MtopResponse, ?> responseConverter(Method method, Type type) {
        // The method's own annotations go to each factory, and the first converter returned is
        // used.
        for (Converter.Factory factory : converterFactories) {
            Converter<MtopResponse, ?> converter = factory.responseBodyConverter(type, method.getAnnotations(), this);
            if (converter != null) {
                return converter;
            }
        }
        // Thrown while parsing, so a service method with no matching converter fails on its first
        // call.
        throw Utils.methodError(method, "Unable to create converter for %s", type);
    }

    /** One method of a service: its request factory, how its call is returned, and its converter. */
    private final class ServiceMethod {
        private final MtopRequestFactory requestFactory;
        private final CallAdapter<Object, ?> callAdapter;
        private final Converter<MtopResponse, Object> converter;

        @SuppressWarnings("unchecked")
        ServiceMethod(Method method, MtopRequestAnnotations annotations) {
            // Parsed first because it tells whether the method is a Kotlin suspend function, which
            // changes the return type to check.
            requestFactory = MtopRequestFactory.parseAnnotations(MtopRetrofit.this, method, annotations);
            Type returnType = method.getGenericReturnType();
            if (requestFactory.isKotlinSuspendFunction()) {
                // suspend fun f(..): X is compiled to f(.., Continuation<? super X>): Object
                Type[] parameterTypes = method.getGenericParameterTypes();
                // Example: suspend fun get(): Response<Foo> ends in Continuation<? super
                // Response<Foo>>; its argument is a wildcard whose lower bound, Response<Foo>,
                // becomes the return type.
                Type continuation = ((ParameterizedType) parameterTypes[parameterTypes.length - 1]).getActualTypeArguments()[0];
                if (continuation instanceof WildcardType) {
                    continuation = ((WildcardType) continuation).getLowerBounds()[0];
                }
                returnType = continuation;
            }
            Class<?> rawType = Utils.getRawType(returnType);
            Type responseType;
            // && binds tighter than ||, so this accepts Call<X> from any method and Response<X>
            // from a suspend method. X, with a wildcard replaced by its upper bound, is the data
            // type.
            if (rawType == Call.class || requestFactory.isKotlinSuspendFunction() && rawType == Response.class) {
                // A raw Call or Response names no data type, so it is rejected.
                if (!(returnType instanceof ParameterizedType)) {
                    throw Utils.methodError(method, "%s return type must be parameterized", rawType.getSimpleName());
                }
                responseType = Utils.getParameterUpperBound(0, (ParameterizedType) returnType);
                callAdapter = null;
            } else if (requestFactory.isKotlinSuspendFunction()) {
                // Suspend methods bypass call adapters, so they can return nothing but
                // Response<T>.
                throw Utils.methodError(method, "A suspend service method must return Response<T>");
            } else {
                CallAdapter<Object, ?> found = null;
                // The first factory that returns non-null wins, and later factories are not asked.
                for (CallAdapter.Factory factory : callAdapterFactories) {
                    found = (CallAdapter<Object, ?>) factory.get(returnType, method.getAnnotations(), MtopRetrofit.this);
                    if (found != null) {
                        break;
                    }
                }
                if (found == null) {
                    throw Utils.methodError(method, "Unable to create call adapter for %s", returnType);
                }
                callAdapter = found;
                // The adapter, not the return type, gives the type that the reply data converts
                // to.
                responseType = found.responseType();
            }
            // One converter per method, chosen here and reused for every call.
            converter = (Converter<MtopResponse, Object>) responseConverter(method, responseType);
        }

        @SuppressWarnings("unchecked")
        Object invoke(Object[] args) {
            // A new MtopCall per invocation, carrying this invocation's arguments along with the
            // method's fixed factory and converter.
            MtopCall<Object> call = new MtopCall<>(requestFactory, args, MtopCallFactory.create(mtop), converter, callLogStat);
            if (requestFactory.isKotlinSuspendFunction()) {
                // A compiled suspend function always takes the continuation as its last argument;
                // the value await returns, a result or the suspended marker, goes straight back
                // through the proxy.
                return MtopCallSuspend.await(call, (Continuation<? super Response<Object>>) args[args.length - 1]);
            }
            // With no adapter, the caller receives the MtopCall itself.
            return callAdapter != null ? callAdapter.adapt(call) : call;
        }
    }

    public static final class Builder {
        private Mtop mtop;
        private final List<Converter.Factory> converterFactories = new ArrayList<>();
        private final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();
        private MtopRetrofitStatListener statListener;

        public Builder client(Mtop mtop) {
            // A null client is rejected here rather than at build.
            this.mtop = Objects.requireNonNull(mtop, "mtop == null");
            return this;
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            // Order matters: the first added factory that accepts a type is the one used.
            converterFactories.add(Objects.requireNonNull(factory, "factory == null"));
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            callAdapterFactories.add(Objects.requireNonNull(factory, "factory == null"));
            return this;
        }

        public Builder statListener(MtopRetrofitStatListener statListener) {
            // Optional; a null listener means no stats are reported.
            this.statListener = statListener;
            return this;
        }

        public MtopRetrofit build() {
            // The client is the only required setting. With no converter factory, build still
            // succeeds, but every service method fails on its first call.
            if (mtop == null) {
                throw new IllegalStateException("Mtop client required.");
            }
            return new MtopRetrofit(this);
        }
    }
}
