package com.r2.diablo.base.webview;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.webview.WVUIModel;

/**
 * The app's web view on the UC kernel: keeps the page that hosts it (its bridge source) and the
 * loading/error views shown over the page.
 */
public class DiabloUCWebView extends WVUCWebView {

    private WVUIModel wvUIModel = new WVUIModel(this);
    private IWVBridgeSource bridgeSource;

    public DiabloUCWebView(Context context) {
        super(context);
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    public void setWvUIModel(WVUIModel model) {
        wvUIModel = model;
    }

    public IWVBridgeSource getWVBridgeSource() {
        return bridgeSource;
    }

    public void setWVBridgeSource(IWVBridgeSource source) {
        bridgeSource = source;
    }
}
