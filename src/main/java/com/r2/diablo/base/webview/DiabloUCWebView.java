/*
 * A WindVane UC web view that carries two pieces of state set from outside: a UI model for the
 * loading view and a bridge source. refresh and back wrap reload and history navigation. When
 * DiabloUCWebViewClient is its page client, that client hides the loading view that refresh shows
 * once the page finishes.
 */
package com.r2.diablo.base.webview;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.webview.WVUIModel;
import android.util.AttributeSet;

/**
 * The app's web view on the UC kernel: keeps the page that hosts it (its bridge source) and the
 * loading/error views shown over the page.
 */
public class DiabloUCWebView extends WVUCWebView {

    /**
     * Created in the field initializer, which runs after the super constructor, so every
     * constructor gets a model bound to this view.
     */
    private WVUIModel wvUIModel = new WVUIModel(this);
    private IWVBridgeSource bridgeSource;

    public DiabloUCWebView(Context context) {
        super(context);
    }

    /** The shared web core is the UC kernel's; here every web view is Android's own. */
    public DiabloUCWebView(Context context, boolean useSharedWebCore) {
        super(context);
    }

    public DiabloUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiabloUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    public void setWvUIModel(WVUIModel model) {
        // Must not be null: refresh and the page client call the model directly.
        wvUIModel = model;
    }

    public IWVBridgeSource getWVBridgeSource() {
        return bridgeSource;
    }

    public void setWVBridgeSource(IWVBridgeSource source) {
        bridgeSource = source;
    }

    /** Loads the current page again, showing the loading view while it loads. */
    public void refresh() {
        wvUIModel.showLoadingView();
        reload();
    }

    /** Goes back in the page history; false when there is none. */
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
