/*
 * Shows the wrapped WVUCWebView's error page when the page itself fails to load, while letting
 * failures of sub-resources pass.
 */
package cn.selberix.ieu.rnrp.gui;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.uc.webview.export.WebResourceError;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

/**
 * The verification page's web view client: a main page that fails to load shows the web view's
 * error page.
 */
public class RnrpWebView extends WebViewClient {
    private final WVUCWebView webView;

    public RnrpWebView(Context context, WVUCWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Super runs first, so the default error handling still takes place.
        super.onReceivedError(view, request, error);
        // Failed images or scripts are ignored; only the main page triggers the error page, and
        // only when a UI model exists.
        if (request.isForMainFrame() && webView.getWvUIModel() != null) {
            webView.getWvUIModel().loadErrorPage();
        }
    }
}
