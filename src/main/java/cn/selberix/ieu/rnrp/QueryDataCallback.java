/*
 * Receives one answer per request; both services here pass null data on failure.
 */
package cn.selberix.ieu.rnrp;

/** The answer of a query: success, the code, the message and the data. */
public interface QueryDataCallback {
    void onResponse(boolean success, int code, String msg, String data);
}
