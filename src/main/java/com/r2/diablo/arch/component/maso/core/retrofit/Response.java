/*
 * Three factories fix the shape. success has the raw answer and a body, error has the raw answer
 * and only an error body, and successCache has a body but no raw answer. The accessors stand in
 * for a missing raw answer.
 */
package com.r2.diablo.arch.component.maso.core.retrofit;

import com.r2.diablo.arch.component.maso.core.http.Headers;
import com.r2.diablo.arch.component.maso.core.http.ResponseBody;

/** A call's answer: the HTTP answer and its body read as T (or the error body), or a body from the cache. */
public final class Response<T> {
    private final com.r2.diablo.arch.component.maso.core.http.Response raw;
    private final T body;
    private final ResponseBody errorBody;
    private boolean cached;

    private Response(com.r2.diablo.arch.component.maso.core.http.Response raw, T body, ResponseBody errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public static <T> Response<T> success(T body, com.r2.diablo.arch.component.maso.core.http.Response raw) {
        return new Response<>(raw, body, null);
    }

    public static <T> Response<T> error(ResponseBody body, com.r2.diablo.arch.component.maso.core.http.Response raw) {
        return new Response<>(raw, null, body);
    }

    public static <T> Response<T> successCache(T body) {
        Response<T> response = new Response<>(null, body, null);
        // Only successCache sets the flag at creation; setCache can still mark any response later.
        response.cached = true;
        return response;
    }

    public com.r2.diablo.arch.component.maso.core.http.Response raw() {
        return raw;
    }

    public int code() {
        // With no raw answer, as for a cached body, the code reads 200, the message "OK" and the
        // headers empty, so the result looks like a normal success.
        return raw != null ? raw.code() : 200;
    }

    public String message() {
        return raw != null ? raw.message() : "OK";
    }

    public Headers headers() {
        return raw != null ? raw.headers() : Headers.of(okhttp3.Headers.of());
    }

    public T body() {
        return body;
    }

    public ResponseBody errorBody() {
        return errorBody;
    }

    public void setCache(boolean cached) {
        this.cached = cached;
    }

    public boolean isCached() {
        return cached;
    }
}
