/*
 * Wraps an okhttp request body. create passes a null content type through as null, which gives a
 * body with no type.
 */
package com.brivovia.pre.lib.okhttp3;

/**
 * A request body, held as okhttp's.
 */
public final class RequestBody {
    final okhttp3.RequestBody body;

    private RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(contentType == null ? null : contentType.type, content));
    }
}
