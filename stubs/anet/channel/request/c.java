// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): a request as interceptors see it.
package anet.channel.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class c {
    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final byte[] body;

    public c(String url, String method, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    /** The headers. */
    public Map<String, String> g() {
        return headers;
    }

    /** The body, or null. */
    public byte[] d() {
        return body;
    }

    public URL p() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The method. */
    public String k() {
        return method;
    }

    /** The URL. */
    public String q() {
        return url;
    }
}
