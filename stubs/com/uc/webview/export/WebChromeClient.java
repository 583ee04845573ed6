// Stand-in for the UC web view SDK's com.uc.webview.export.WebChromeClient (not served by any
// registry): the chrome client with UC-typed callbacks. It is Android's WebChromeClient and hands
// each Android callback on to its UC-typed counterpart.
package com.uc.webview.export;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebChromeClient extends android.webkit.WebChromeClient {

    /** The page's file chooser request (Android's, wrapped). */
    public static class FileChooserParams {
        final android.webkit.WebChromeClient.FileChooserParams params;

        public FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return false;
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public final void onReceivedTitle(android.webkit.WebView view, String title) {
        onReceivedTitle((WebView) view, title);
    }

    @Override
    public final boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
        return onJsAlert((WebView) view, url, message, new JsResult(result));
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> callback,
                                           android.webkit.WebChromeClient.FileChooserParams params) {
        return onShowFileChooser((WebView) view, callback, new FileChooserParams(params));
    }
}
