/*
 * Implemented by each page that shows a bridged web view. DiablobaseWebView ties it to the web
 * view's JS calls, and DiabloWVBridgeSet keys its notification registrations by it, so it is used
 * as a map key through equals and hashCode.
 */
package com.r2.diablo.base.webview;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;

/**
 * A page that hosts a web view and answers the JS bridge: the bridge handlers call these to act
 * on the page (title, action bar, back, close, reload, ...) and to report page events to it.
 */
public interface IWVBridgeSource {

    Class getHostActivity();

    Context getContext();

    boolean isForeground();

    void switchToTab(String tab, int flag);

    void showActionBar();

    void hiddenActionBar();

    void goBack();

    void close();

    void reload();

    void pullRefresh(String postMessage, int timeout);

    void clearTranslate();

    void setTitle(String title);

    void setPullToRefresh(boolean enable);

    boolean isPullToRefresh();

    void setViewPageDisableTouchScroll(boolean disable);

    View getSourceView();

    /**
     * DiabloWVBridgeSet calls this for each notification the page registered, passing the type,
     * the notification's bundle data and a null extra.
     */
    void onBridgeEvent(String type, Object data, Object extra);

    void onBridgeCallback(String type, Object data);

    Bundle getSourceBundle();

    String getSourceType();

    void processPageError(int errorCode, String description);

    void onPageLoadComplete(Bundle params);

    void onPageLoadComplete(String url, String title);

    void onPageLoadComplete(String url, String title, String iconUrl, String description);

    void processSslError(IWebViewSslErrorHandler handler, SslError error);

    int getStatusBarHeight();

    void interceptBack(boolean intercept);
}
