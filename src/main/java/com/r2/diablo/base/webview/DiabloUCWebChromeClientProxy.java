/*
 * Receives the chrome client's forwarded callbacks. Its two boolean results become the client's
 * own return values, while onJsAlert returns nothing and cannot change the alert's outcome.
 */
package com.r2.diablo.base.webview;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import com.uc.webview.export.JsResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

/**
 * What a page that uses DiabloUCWebChromeClient is told: the chrome client hands these callbacks
 * on to it.
 */
public interface DiabloUCWebChromeClientProxy {

    /**
     * Returning true takes the request, and the proxy must then answer through callback.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params);

    void onReceivedTitle(WebView webView, String title);

    void onJsAlert(WebView webView, String url, String message, JsResult result);

    void onProgressChanged(WebView webView, int newProgress);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
