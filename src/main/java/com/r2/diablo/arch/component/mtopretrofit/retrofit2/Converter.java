/*
 * MtopRetrofit asks each added factory in order and uses the first non-null response converter for
 * a service method's data type; if none gives one, the method fails when it is first called.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import mtopsdk.mtop.domain.MtopResponse;

/** Converts a value, such as the gateway's reply, into another type. */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {
        /** A converter of replies into the type, or null when this factory can't make that type. */
        public Converter<MtopResponse, ?> responseBodyConverter(Type type, Annotation[] annotations, MtopRetrofit retrofit) {
            // The default declines every type, so a factory overrides this only for the types it
            // makes.
            return null;
        }
    }
}
