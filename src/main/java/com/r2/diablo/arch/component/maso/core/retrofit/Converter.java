/*
 * Converts request arguments to body text and answer bodies to Java types. Retrofit tries
 * converterFactories in order and keeps the first non-null converter for each direction.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** Reads an answer body as the type, or null when this factory does not handle it. */
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null by default lets a factory override only the direction it supports.
            return null;
        }

        /** Writes a request argument as the request body text, or null when not handled. */
        public Converter<Object, String> requestBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }
    }
}
