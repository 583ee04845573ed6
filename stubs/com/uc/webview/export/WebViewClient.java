// Stand-in for the UC web view SDK's com.uc.webview.export.WebViewClient (not served by any
// registry): the page client with UC-typed callbacks. It is Android's WebViewClient and hands
// each Android callback on to its UC-typed counterpart.
package com.uc.webview.export;

import android.graphics.Bitmap;
import android.net.http.SslError;

/**
 * Subclasses can override only the UC-typed callbacks, because the Android ones are final. By
 * default those do nothing, except that shouldOverrideUrlLoading returns false, so the view loads
 * the URL itself, and an SSL error is cancelled unless a subclass proceeds.
 */
public class WebViewClient extends android.webkit.WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public final void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        onPageStarted((WebView) view, url, favicon);
    }

    @Override
    public final void onPageFinished(android.webkit.WebView view, String url) {
        onPageFinished((WebView) view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading((WebView) view, url);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError((WebView) view, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                      android.webkit.WebResourceError error) {
        onReceivedError((WebView) view, new WebResourceRequest(request), new WebResourceError(error));
    }

    @Override
    public final void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                          android.webkit.WebResourceResponse errorResponse) {
        onReceivedHttpError((WebView) view, new WebResourceRequest(request), new WebResourceResponse(errorResponse));
    }

    @Override
    public final void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
        onReceivedSslError((WebView) view, new SslErrorHandler(handler), error);
    }
}
