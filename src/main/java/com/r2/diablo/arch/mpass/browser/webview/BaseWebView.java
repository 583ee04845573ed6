/*
 * Subclass of DiabloUCWebView that adds only a constructor passing the context straight to the
 * parent.
 */
package com.r2.diablo.arch.mpass.browser.webview;

import android.content.Context;

import com.r2.diablo.base.webview.DiabloUCWebView;

/**
 * The web view of the mpass web pages.
 */
public class BaseWebView extends DiabloUCWebView {
    public BaseWebView(Context context) {
        super(context);
    }
}
