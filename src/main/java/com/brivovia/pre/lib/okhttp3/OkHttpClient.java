/*
 * Builds and holds one okhttp client. Builder forwards the timeouts, the TLS socket factory and
 * the DNS resolver to okhttp's builder, and newCall wraps each request in a Call. build works
 * after any subset of the setters and leaves okhttp's defaults for the rest.
 */
package com.brivovia.pre.lib.okhttp3;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The HTTP client of one network instance; okhttp does the work.
 */
public final class OkHttpClient {
    private final okhttp3.OkHttpClient client;
    private final String instanceId;

    private OkHttpClient(okhttp3.OkHttpClient client, String instanceId) {
        this.client = client;
        this.instanceId = instanceId;
    }

    public Call newCall(Request request) {
        return new Call(client, request);
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        private final String instanceId;

        public Builder(String instanceId) {
            this.instanceId = instanceId;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /**
         * okhttp also needs the trust manager of the factory: the platform's default one.
         */
        public Builder sslSocketFactory(SSLSocketFactory factory) {
            try {
                // The default algorithm and a null KeyStore give the platform's default trust
                // store, whose X509 trust manager okhttp needs alongside the factory.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        // Only the first X509TrustManager is used. If there is none, the factory
                        // is not set at all.
                        builder.sslSocketFactory(factory, (X509TrustManager) tm);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure to get or initialise the trust manager surfaces from this builder
                // call as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Builder dns(final Dns dns) {
            // A method reference adapts this package's Dns to okhttp's, so SYSTEM and a custom
            // resolver both fit.
            builder.dns(dns::lookup);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build(), instanceId);
        }
    }
}
