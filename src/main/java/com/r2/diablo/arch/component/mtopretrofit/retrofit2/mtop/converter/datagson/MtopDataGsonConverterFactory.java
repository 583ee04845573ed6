/*
 * Factory plugged into MtopRetrofit that supplies Gson converters which read only the "data"
 * member of an mtop response. One Gson instance, default or caller-supplied, is shared by every
 * converter the factory creates.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.converter.datagson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Converter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopRetrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import mtopsdk.mtop.domain.MtopResponse;

public final class MtopDataGsonConverterFactory extends Converter.Factory {

    /** Create an instance using a default {@link Gson} instance for conversion. */
    public static MtopDataGsonConverterFactory create() {
        // A plain Gson with no custom type adapters or naming policy.
        return create(new Gson());
    }

    /** Create an instance using {@code gson} for conversion. */
    public static MtopDataGsonConverterFactory create(Gson gson) {
        // A null Gson is rejected here, at creation, rather than failing later during conversion.
        Objects.requireNonNull(gson, "gson == null");
        return new MtopDataGsonConverterFactory(gson);
    }

    private final Gson gson;

    private MtopDataGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<MtopResponse, ?> responseBodyConverter(Type type,
                                                                                    Annotation[] annotations,
                                                                                    MtopRetrofit retrofit) {
        // Every requested type is accepted and annotations and the retrofit instance are not
        // consulted, so this factory claims all response types it is asked about; the adapter is
        // resolved once per converter, not once per response.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MtopDataGsonResponseBodyConverter<>(gson, adapter);
    }

}
