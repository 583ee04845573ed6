/*
 * Copies code, message and headers out of an okhttp response and wraps its body, which still reads
 * from the network. newBuilder lets a caller swap only the body and keep the rest.
 */
package com.r2.diablo.arch.component.maso.core.http;

/** An HTTP answer: its code, message, headers and body. */
public class Response {
    private final int code;
    private final String message;
    private final Headers headers;
    private final ResponseBody body;

    Response(int code, String message, Headers headers, ResponseBody body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    static Response of(okhttp3.Response response) {
        return new Response(response.code(), response.message(), new Headers(response.headers()), ResponseBody.of(response.body()));
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Headers headers() {
        return headers;
    }

    public ResponseBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final Response response;
        private ResponseBody body;

        Builder(Response response) {
            this.response = response;
            this.body = response.body;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            // Code, message and headers come from the original. Only the body is replaced, for
            // instance by a NoContentResponseBody once the real one has been read.
            return new Response(response.code, response.message, response.headers, body);
        }
    }
}
