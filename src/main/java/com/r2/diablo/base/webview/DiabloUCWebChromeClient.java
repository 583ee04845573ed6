/*
 * Forwards chrome callbacks to an optional proxy given at construction. Without one, progress and
 * title are dropped, alerts and console messages get the default behaviour, and file chooser
 * requests are declined.
 */
package com.r2.diablo.base.webview;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import com.uc.webview.export.JsResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

/**
 * The app's chrome client for UC web views: hands the page's title, progress, alerts, console
 * messages and file chooser requests on to its proxy, when it has one.
 */
public class DiabloUCWebChromeClient extends WebChromeClient {

    /**
     * Null when the client is built with the no-argument constructor; every callback checks for
     * it.
     */
    protected final DiabloUCWebChromeClientProxy mProxy;

    public DiabloUCWebChromeClient() {
        this(null);
    }

    public DiabloUCWebChromeClient(DiabloUCWebChromeClientProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (mProxy != null) {
            mProxy.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (mProxy != null) {
            mProxy.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        if (mProxy != null) {
            mProxy.onJsAlert(webView, url, message, result);
        }
        // The proxy's handling does not change the result: the default alert handling still
        // decides what is returned.
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // With a proxy, its return value alone decides whether the message counts as handled.
        return mProxy != null ? mProxy.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // False without a proxy, so no chooser is shown and the callback stays unused.
        return mProxy != null && mProxy.onShowFileChooser(webView, callback, params);
    }
}
