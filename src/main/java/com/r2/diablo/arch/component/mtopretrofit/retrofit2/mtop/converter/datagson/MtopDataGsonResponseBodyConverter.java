/*
 * Decodes an mtop response's raw bytes into a string, parses it as a JSON object, and converts one
 * member of it with the type adapter supplied by the factory.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.converter.datagson;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.Converter;

import java.io.IOException;

import javax.annotation.c;

import mtopsdk.mtop.domain.MtopResponse;

public final class MtopDataGsonResponseBodyConverter<T> implements Converter<MtopResponse, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public MtopDataGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    @c
    public T convert(MtopResponse value) throws IOException {
        // The bytes are decoded with the platform default charset since none is given.
        String dataStr = new String(value.getBytedata());
        JsonObject jsonObj = gson.fromJson(dataStr, JsonObject.class);
        // only the "data" member of the response is converted
        JsonObject data = jsonObj.getAsJsonObject("data");
        // The member is serialized back to text and parsed again by the adapter; if "data" is
        // absent it is null and toString throws NullPointerException, and if it is not a JSON
        // object getAsJsonObject throws.
        return adapter.fromJson(data.toString());
    }


}
