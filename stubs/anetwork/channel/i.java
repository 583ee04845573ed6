// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): an HTTP request.
package anetwork.channel;

public interface i {
    /** Options that the plain HTTP request here has no use for. */
    void e(boolean value);

    void f(boolean value);

    /** The connect timeout in milliseconds. */
    void a(int timeoutMillis);

    /** The read timeout in milliseconds. */
    void m(int timeoutMillis);

    void addHeader(String name, String value);

    /** An extra property of the request, not sent. */
    void d(String key, String value);

    /** The business id, not sent. */
    void l(int bizId);
}
