/*
 * Builds the okhttp POST once, in the constructor; body and header read from that built request.
 */
package com.r2.diablo.arch.component.maso.core.http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** A POST of a JSON body to a path of a gateway. */
public class Request {
    final okhttp3.Request request;

    public Request(HttpUrl baseUrl, String path, Headers headers, String json) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(baseUrl.resolve(path))
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json));
        if (headers != null) {
            // headers() replaces every header on the builder, so it must run before addHeaders, or
            // the visitor id and client headers would be wiped.
            builder.headers(headers.headers);
        }
        baseUrl.addHeaders(builder);
        request = builder.build();
    }

    public RequestBody body() {
        return request.body();
    }

    public String header(String name) {
        return request.header(name);
    }
}
