/*
 * Turns a gateway reply into a String only when the requested type is exactly String; every other
 * type, including subtypes or CharSequence, is declined with null.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.converter.string;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Converter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopRetrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.domain.MtopResponse;

/** For data of type String: the "data" member of the reply, as JSON text. */
public final class MtopDataStringConverterFactory extends Converter.Factory {

    public static MtopDataStringConverterFactory create() {
        return new MtopDataStringConverterFactory();
    }

    private MtopDataStringConverterFactory() {
    }

    @Override
    public Converter<MtopResponse, ?> responseBodyConverter(Type type, Annotation[] annotations, MtopRetrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        // Decodes the raw bytes as UTF-8, parses a JSON object and returns its data member as
        // text, e.g. {"data":{"a":1}} gives {"a":1}; a missing data member gives null.
        return value -> JSON.parseObject(new String(value.getBytedata(), StandardCharsets.UTF_8)).getString("data");
    }
}
