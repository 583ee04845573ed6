package com.r2.diablo.base.webview;

import android.content.Context;
import android.taobao.windvane.webview.WVWebView;

import com.uc.webview.export.WebViewClient;

/**
 * The app's page client for UC web views; subclasses handle page start, finish and errors.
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

    /** Hook for subclasses that show their own error page; nothing is shown here. */
    public void showPageError(WVWebView view, int httpStatusCode, String description) {
    }
}
