/*
 * Retrofit.callAdapter asks each factory in turn and uses the first non-null adapter; adapt then
 * wraps a MagaHttpCall as the method's return type.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/** Turns a call into what a service method returns. */
public interface CallAdapter<R> {
    /** The type the answer body is read as. */
    Type responseType();

    <T> R adapt(MagaHttpCall<T> call);

    abstract class Factory {
        /** An adapter for the return type, or null when this factory does not handle it. */
        public abstract CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit);
    }
}
