// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): a GET request for a URL.
package anetwork.channel.entity;

import anetwork.channel.i;

import java.util.LinkedHashMap;
import java.util.Map;

public class e implements i {
    public final String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public int connectTimeout;
    public int readTimeout;

    public e(String url) {
        this.url = url;
    }

    @Override
    public void e(boolean value) {
    }

    @Override
    public void f(boolean value) {
    }

    @Override
    public void a(int timeoutMillis) {
        connectTimeout = timeoutMillis;
    }

    @Override
    public void m(int timeoutMillis) {
        readTimeout = timeoutMillis;
    }

    @Override
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void d(String key, String value) {
    }

    @Override
    public void l(int bizId) {
    }
}
