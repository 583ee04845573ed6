/*
 * Ties page loading to a DiabloUCWebView's UI model: page start shows the loading view and page
 * finish hides it. Other web view types are ignored, and the constructors only store the context
 * and proxy.
 */
package com.r2.diablo.base.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.taobao.windvane.webview.WVWebView;

import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

/**
 * The app's page client for UC web views: a page's web view shows its loading view while the page
 * loads; subclasses handle page start, finish and errors.
 */
public class DiabloUCWebViewClient extends WebViewClient {

    protected final Context mContext;
    protected final DiabloUCWebViewClientProxy mProxy;

    public DiabloUCWebViewClient(Context context) {
        this(context, null);
    }

    public DiabloUCWebViewClient(Context context, DiabloUCWebViewClientProxy proxy) {
        mContext = context;
        mProxy = proxy;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The instanceof check lets this client also serve plain UC web views, which have no UI
        // model.
        if (view instanceof DiabloUCWebView) {
            ((DiabloUCWebView) view).getWvUIModel().showLoadingView();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view instanceof DiabloUCWebView) {
            ((DiabloUCWebView) view).getWvUIModel().hideLoadingView();
        }
    }

    /** Hook for subclasses that show their own error page; nothing is shown here. */
    public void showPageError(WVWebView view, int httpStatusCode, String description) {
    }
}
