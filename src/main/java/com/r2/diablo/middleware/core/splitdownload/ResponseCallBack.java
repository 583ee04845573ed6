/*
 * Result of a text fetch: the body on success, or a code and a message on error.
 */
package com.r2.diablo.middleware.core.splitdownload;

public interface ResponseCallBack {
    void onCompleted(String body);

    void onError(int code, String msg);
}
