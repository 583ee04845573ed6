/*
 * Holds an HTTP response, built either from an okhttp response through of, or directly through
 * Builder for calls that got none. Builder defaults code to -1 and headers to an empty set. A
 * response built with only a request therefore reads as failed, with no headers and no body. code
 * can change through setCode, while the other fields are fixed at build.
 */
package com.brivovia.pre.lib.okhttp3;

import okhttp3.Headers;

/**
 * An HTTP response. Unlike okhttp's, it also stands for a call that got none: a failed or
 * cancelled call is a response with a negative code and maybe no message.
 */
public final class Response {
    private final Request request;
    private int code;
    private final String message;
    private final Protocol protocol;
    private final Headers headers;
    private final ResponseBody body;

    private Response(Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        this.protocol = builder.protocol;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    static Response of(Request request, okhttp3.Response response) {
        Builder builder = new Builder().request(request).code(response.code()).message(response.message());
        // headers and body go straight into the builder's fields, because Builder has no setters
        // for them.
        builder.headers = response.headers();
        // A null okhttp body stays null rather than becoming an empty wrapper, so callers must
        // check body().
        builder.body = response.body() == null ? null : new ResponseBody(response.body());
        // of always records HTTP_1_1 as the protocol.
        return builder.protocol(Protocol.HTTP_1_1).build();
    }

    public Request request() {
        return request;
    }

    public int code() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Headers headers() {
        return headers;
    }

    public ResponseBody body() {
        return body;
    }

    public static class Builder {
        private Request request;
        private int code = -1;
        private String message;
        private Protocol protocol;
        private Headers headers = Headers.of();
        private ResponseBody body;

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder protocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
