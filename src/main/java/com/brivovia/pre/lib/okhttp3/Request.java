/*
 * Wraps an okhttp request together with the api name and the OKStatistics record that travel with
 * it. Builder forwards the url, method and headers to okhttp's builder and keeps apiKey and stats
 * itself. build fixes all of them into one Request.
 */
package com.brivovia.pre.lib.okhttp3;

import com.brivovia.pre.lib.network.ok.OKStatistics;

/**
 * An HTTP request (okhttp's) with the api name and the statistics record of the call.
 */
public final class Request {
    final okhttp3.Request request;
    final OKStatistics stats;
    final String apiKey;

    private Request(Builder builder) {
        // okhttp's build runs here, so a Builder with no url throws at this point.
        this.request = builder.builder.build();
        this.stats = builder.stats;
        this.apiKey = builder.apiKey;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        private OKStatistics stats;
        private String apiKey;

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder stats(OKStatistics stats) {
            this.stats = stats;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder get() {
            builder.get();
            return this;
        }

        public Builder post(RequestBody body) {
            // body must not be null, because its wrapped okhttp body is read directly.
            builder.post(body.body);
            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
