/*
 * Holds a gateway's base address plus two per-gateway header values. Request builds its URL with
 * resolve and then lets addHeaders put the visitor id and client info over the method's headers.
 * Instances come from parse or from the Builder; scheme, host and port are fixed, while gateway,
 * vid and xClient can change later.
 */
package com.r2.diablo.arch.component.maso.core.http;

/** A gateway's base address (scheme, host, port) with its name, visitor id and client info. */
public class HttpUrl {
    private final String scheme;
    private final String host;
    private final int port;
    /** The gateway's name in MagaManager.gatewayHttpUrlMap. */
    public String gateway = "";
    private String vid = "";
    private String xClient = "";

    HttpUrl(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    public static HttpUrl parse(String url) {
        // okhttp throws IllegalArgumentException on a malformed URL; any path or query is dropped,
        // and a missing port becomes the scheme's default.
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.get(url);
        return new HttpUrl(parsed.scheme(), parsed.host(), parsed.port());
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String getGateway() {
        return gateway;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setxClient(String xClient) {
        this.xClient = xClient;
    }

    /** The full url of a path on this gateway. */
    public String resolve(String path) {
        return toString() + path;
    }

    /** Adds the visitor id and client info headers when set. */
    void addHeaders(okhttp3.Request.Builder builder) {
        if (!vid.isEmpty()) {
            // header() replaces any value of that name already on the builder, including one that
            // came from the method's headers.
            builder.header("x-vid", vid);
        }
        if (!xClient.isEmpty()) {
            builder.header("x-client", xClient);
        }
    }

    @Override
    public String toString() {
        return scheme + "://" + host + ":" + port;
    }

    public static class Builder {
        private String scheme = "http";
        private String host;
        private int port = -1;

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public HttpUrl build() {
            // -1 means the port was never set: https then gets 443 and every other scheme 80.
            return new HttpUrl(scheme, host, port != -1 ? port : "https".equals(scheme) ? 443 : 80);
        }
    }
}
