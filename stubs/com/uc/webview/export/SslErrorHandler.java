// Stand-in for the UC web view SDK's com.uc.webview.export.SslErrorHandler (not served by any
// registry): the answer to a certificate error, here Android's handler.
package com.uc.webview.export;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
