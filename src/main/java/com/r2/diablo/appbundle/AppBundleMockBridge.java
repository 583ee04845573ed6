/*
 * Gives bridge handlers a source when no webview exists: every query returns a neutral value and
 * every page action does nothing. getContext is the only method that reaches outside, and it
 * returns the application context, so handlers can use it for resources and services but not for
 * anything that needs an activity. Null from getHostActivity, getSourceView and getSourceBundle,
 * false from isForeground and isPullToRefresh, and 0 from getStatusBarHeight all tell a handler
 * there is no page to act on.
 */
package com.r2.diablo.appbundle;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.r2.diablo.base.webview.IWebViewSslErrorHandler;

/**
 * The source for a bridge handler that the AppBundle bridge calls itself, with no page behind it:
 * it has the application's context and acts on nothing.
 */
public class AppBundleMockBridge implements IWVBridgeSource {
    @Override
    public Class getHostActivity() {
        // Null because no activity hosts this source; callers must check for null before using it.
        return null;
    }

    @Override
    public Context getContext() {
        // This is the application context, not an activity, so it cannot show dialogs, and
        // starting an activity from it needs the new-task flag.
        return DiablobaseApp.getInstance().getApplicationContext();
    }

    @Override
    public boolean isForeground() {
        // Always false, since nothing of this source is on screen.
        return false;
    }

    @Override
    public void switchToTab(String tab, int flag) {
    }

    @Override
    public void showActionBar() {
    }

    @Override
    public void hiddenActionBar() {
    }

    @Override
    public void goBack() {
    }

    @Override
    public void close() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void pullRefresh(String postMessage, int timeout) {
    }

    @Override
    public void clearTranslate() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setPullToRefresh(boolean enable) {
    }

    @Override
    public boolean isPullToRefresh() {
        return false;
    }

    @Override
    public void setViewPageDisableTouchScroll(boolean disable) {
    }

    @Override
    public View getSourceView() {
        return null;
    }

    @Override
    public void onBridgeEvent(String type, Object data, Object extra) {
    }

    @Override
    public void onBridgeCallback(String type, Object data) {
    }

    @Override
    public Bundle getSourceBundle() {
        return null;
    }

    @Override
    public String getSourceType() {
        // The one identifying value: handlers can tell calls from this bridge apart by the type
        // "appbundle".
        return "appbundle";
    }

    @Override
    public void processPageError(int errorCode, String description) {
    }

    @Override
    public void onPageLoadComplete(Bundle params) {
    }

    @Override
    public void onPageLoadComplete(String url, String title) {
    }

    @Override
    public void onPageLoadComplete(String url, String title, String iconUrl, String description) {
    }

    @Override
    public void processSslError(IWebViewSslErrorHandler handler, SslError error) {
    }

    @Override
    public int getStatusBarHeight() {
        // 0, because there is no window or bar to measure.
        return 0;
    }

    @Override
    public void interceptBack(boolean intercept) {
    }
}
