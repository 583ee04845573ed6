/*
 * Each service-method parameter annotation maps to one handler, which writes that argument into
 * the MtopRequestFactory. The data handlers pass a JSON string, or null, to setData. The map
 * handlers merge their argument into the headers or query parameters the factory already holds,
 * and merge always builds a new map.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopRequestFactory;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody;

import java.util.HashMap;
import java.util.Map;

/** Puts one argument of a service method into the request that the factory builds. */
public abstract class ParameterHandler<T> {
    public abstract void apply(MtopRequestFactory factory, T value);

    /** @RequestDo: the object's fields, as JSON, are the data. */
    public static final class IMTOPDataObject extends ParameterHandler<Object> {
        @Override
        public void apply(MtopRequestFactory factory, Object value) {
            // A null argument gives null data; any other object is serialised with fastjson.
            factory.setData(value == null ? null : JSON.toJSONString(value));
        }
    }

    /** @Data: a JSON String as it is, or a Map as a JSON object. */
    public static final class Data extends ParameterHandler<Object> {
        @Override
        public void apply(MtopRequestFactory factory, Object value) {
            // A String counts as ready-made JSON and is not serialised again, so {"a":1} goes as
            // it is. A Map or other object is serialised, so a map of a to 1 also becomes {"a":1}.
            factory.setData(value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
        }
    }

    /** @Body: the body's JSON, with the client parameters. */
    public static final class Body extends ParameterHandler<RequestBody> {
        @Override
        public void apply(MtopRequestFactory factory, RequestBody value) {
            // The body serialises itself.
            factory.setData(value == null ? null : value.toJSONString());
        }
    }

    /** @Headers: added to the headers that the annotations name. */
    public static final class Headers extends ParameterHandler<Map<String, ?>> {
        @Override
        public void apply(MtopRequestFactory factory, Map<String, ?> value) {
            // Merges into a copy, so the factory's earlier map is never changed in place.
            factory.setHeaders(merge(factory.getHeaders(), value));
        }
    }

    /** @Querys: added to the query parameters that the annotations name. */
    public static final class Querys extends ParameterHandler<Map<String, ?>> {
        @Override
        public void apply(MtopRequestFactory factory, Map<String, ?> value) {
            factory.setHttpQueryParameters(merge(factory.getHttpQueryParameters(), value));
        }
    }

    static HashMap<String, String> merge(Map<String, String> given, Map<String, ?> value) {
        // The result is always a new HashMap, and a null given map starts it empty.
        HashMap<String, String> map = given == null ? new HashMap<>() : new HashMap<>(given);
        if (value != null) {
            for (Map.Entry<String, ?> entry : value.entrySet()) {
                // Values become strings with String.valueOf: 5 gives "5" and null gives "null". A
                // key in the argument replaces the same key in the given map.
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }
}
