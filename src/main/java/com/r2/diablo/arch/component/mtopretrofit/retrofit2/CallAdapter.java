/*
 * MtopRetrofit asks each added factory, in order, for an adapter of a service method's return type
 * and keeps the first non-null one. The converter then targets responseType, and every invocation
 * passes a new call through adapt.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Adapts a Call whose data is of type R into the type T that a service method returns. */
public interface CallAdapter<R, T> {
    /** The type of the data, which the converter makes from the reply. */
    Type responseType();

    /**
     * Receives a new call on each invocation of the service method, and whatever it returns is
     * what the caller gets.
     */
    T adapt(Call<R> call);

    abstract class Factory {
        /** An adapter for a method returning returnType, or null when this factory can't adapt it. */
        public abstract CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, MtopRetrofit retrofit);

        /**
         * Index 0 of LiveData<? extends Foo> gives Foo; an index outside the type arguments throws
         * IllegalArgumentException.
         */
        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}
