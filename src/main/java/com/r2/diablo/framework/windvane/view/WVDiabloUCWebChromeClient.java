/*
 * A UC WebView chrome client that hides the loading view once progress passes 80, replaces the
 * page with an error page when the received title looks like a failure page, and sends
 * file-chooser requests to the shared bridge handler's photo picker. Failure titles are recognised
 * by fixed substrings plus the ERROR_TITLE pattern, and the replacement is posted to the view's
 * message queue rather than done inside the callback.
 */
package com.r2.diablo.framework.windvane.view;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.webview.DiabloUCWebChromeClient;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

public class WVDiabloUCWebChromeClient extends DiabloUCWebChromeClient {

    /**
     * An error page's title: a status code or "Error" as its first word, as in "502 Bad Gateway".
     */
    public static final String ERROR_TITLE = "(?s)\\s*(502|404|500|Error)\\b.*";

    private int maxSize = 0;

    private int maxSelectCount = 1;

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Progress runs from 0 to 100, so the view is hidden from 81 upward, and only on
        // DiabloUCWebView instances, which own the UI model.
        if (newProgress > 80 && webView instanceof DiabloUCWebView) {
            ((DiabloUCWebView) webView).getWvUIModel().hideLoadingView();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        super.onReceivedTitle(webView, s);
        // The title is checked against known error-page texts; a status code or "Error" counts
        // only as the title's first word, as in "502 Bad Gateway".
        if (!TextUtils.isEmpty(s) && webView instanceof DiabloUCWebView
                && (s.contains("无法访问此网站") || s.contains("找不到网页") || s.contains("网页无法打开") ||
                s.contains("not found") || s.contains("抱歉，出错了")
                || s.matches(ERROR_TITLE))) {
            try {
                // Posting runs the swap after the title callback returns; loading about:blank
                // first clears the failed content before the error page is shown.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((DiabloUCWebView) webView).loadUrl("about:blank");
                        ((DiabloUCWebView) webView).getWvUIModel().loadErrorPage();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false leaves the request to the default handling when no bridge handler is set
        // or the view is not a bridge source.
        if (DiablobaseWebView.getInstance().getBridgeSetHandler() != null && webView instanceof IWVBridgeSource) {
            DiablobaseWebView.getInstance().getBridgeSetHandler().selectPhotos((IWVBridgeSource) webView, null, new IWVBridgeHandler.Callback() {
                @Override
                public void onHandlerCallback(boolean success, String name, Object result) {
                    try {
                        if (success && result != null) {
                            // A single Uri is delivered, parsed from the result's string form; a
                            // failure or a null result answers null, which still completes the
                            // chooser request.
                            Uri[] uris = new Uri[]{Uri.parse(result.toString())};
                            callback.onReceiveValue(uris);
                        } else {
                            callback.onReceiveValue(null);
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            });
            // True tells the WebView that the callback will be answered by the photo picker.
            return true;
        } else {
            return false;
        }
    }

    public void setMaxSelectCount(int size) {
        maxSelectCount = size;
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }
}
