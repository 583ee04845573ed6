/*
 * Supplies the converters for both directions. An answer body is read as a string and parsed by
 * fastjson into the type declared by the method. A request value is serialised to a JSON string.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;
import com.r2.diablo.arch.component.maso.core.retrofit.Converter;
import com.r2.diablo.arch.component.maso.core.retrofit.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/** Requests and answers as JSON (fastjson). */
public class NGConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws java.io.IOException {
                // body.string() reads the whole body as one string before it is parsed.
                return JSON.parseObject(body.string(), type);
            }
        };
    }

    @Override
    public Converter<Object, String> requestBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<Object, String>() {
            @Override
            public String convert(Object value) {
                // A null request becomes the empty object "{}" rather than "null", so a missing
                // request still sends a JSON object.
                return value == null ? "{}" : JSON.toJSONString(value);
            }
        };
    }
}
