/*
 * Wraps okhttp's immutable headers, and lookups go to okhttp, where names match without regard to
 * case and get returns the last value. newBuilder starts from a copy of the current headers, so
 * building never changes the original.
 */
package com.r2.diablo.arch.component.maso.core.http;

/** Request or response headers (okhttp's). */
public class Headers {
    final okhttp3.Headers headers;

    Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public static Headers of(okhttp3.Headers headers) {
        return new Headers(headers);
    }

    public String get(String name) {
        return headers.get(name);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.builder = headers.newBuilder();
        return builder;
    }

    public static class Builder {
        okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /**
         * set drops every earlier value of the name before adding; add keeps them, so a name may
         * repeat.
         */
        public Builder set(String name, String value) {
            builder.set(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(builder.build());
        }
    }
}
