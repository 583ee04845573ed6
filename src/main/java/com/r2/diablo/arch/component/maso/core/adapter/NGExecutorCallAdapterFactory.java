/*
 * Adapts service methods whose return type is a parameterised MagaHttpCall. It reads the answer
 * type from the type argument and gives the call back unchanged, so service methods return the
 * call object itself.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import com.r2.diablo.arch.component.maso.core.retrofit.CallAdapter;
import com.r2.diablo.arch.component.maso.core.retrofit.MagaHttpCall;
import com.r2.diablo.arch.component.maso.core.retrofit.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

/** Service methods return their NGMagaHttpCall&lt;T&gt;; T is the answer type. */
public class NGExecutorCallAdapterFactory extends CallAdapter.Factory {
    final Executor callbackExecutor;

    public NGExecutorCallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null means this factory does not handle the type, for example a raw
        // MagaHttpCall or a String return type.
        if (!(returnType instanceof ParameterizedType)
                || !MagaHttpCall.class.isAssignableFrom((Class<?>) ((ParameterizedType) returnType).getRawType())) {
            return null;
        }
        // For a return type of MagaHttpCall<Foo> the answer type is Foo, and NGServiceMethod then
        // picks the response converter for Foo.
        final Type responseType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        return new CallAdapter<MagaHttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <T> MagaHttpCall<?> adapt(MagaHttpCall<T> call) {
                // No wrapping is done: the call comes back exactly as it was passed in.
                return call;
            }
        };
    }
}
