/*
 * A UC WebView client that times page loads, reports start, finish and failure to a
 * WVDiabloWebViewClientCallback, shows an error page on main-frame, legacy or SSL errors, and
 * hands non-http links to other apps. onPageStarted schedules a 30-second timeout on the UI
 * thread; onPageFinished, the legacy error callback and onDestroy cancel it through
 * removeTimeOutMsg, and if it fires the callback receives a 408 failure. handleError shows the
 * error page, notifies the callback, then remembers the failing URL, which later page starts clear
 * once a reload has been flagged.
 */
package com.r2.diablo.framework.windvane.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.taobao.windvane.webview.WVWebView;

import androidx.annotation.RequiresApi;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.r2.diablo.base.webview.DiabloUCWebViewClient;
import com.r2.diablo.base.webview.DiabloUCWebViewClientProxy;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceError;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

import java.util.List;

/**
 * 基本WebView事件处理：加载超时、错误页展示与外部链接跳转
 */
public class WVDiabloUCWebViewClient extends DiabloUCWebViewClient {

    private static final String WEB_ERROR_JS = "web_error_js";
    private static final String WEB_ERROR_SERVER_ERROR = "web_error_server_error";
    private static final String WEB_ERROR_CONNECT_SERVER = "web_error_connect_server";
    private static final String WEB_ERROR_SSL = "web_error_ssl";

    /**
     * Error code reported when the timeout fires, matching the HTTP request-timeout status.
     */
    private static final int MSG_LOAD_TIMEOUT = 408;
    /**
     * Timeout in milliseconds, measured from onPageStarted.
     */
    private static final long TIME_OUT = 30000;

    private String mLastErrorUrl = "";
    public String mCurrentUrl;
    /**
     * Set when an error page is requested while none is showing; from then on each page start
     * clears mLastErrorUrl.
     */
    private boolean isReloadFlag;
    private long startTime = 0;

    private WVDiabloWebViewClientCallback clientCallback;

    // 超时监听
    private Runnable timeOutRun = new Runnable() {
        @Override
        public void run() {
            if (clientCallback != null) {
                clientCallback.onWebViewClientPageFailed(mCurrentUrl, MSG_LOAD_TIMEOUT, WEB_ERROR_CONNECT_SERVER);
            }
        }
    };

    public WVDiabloUCWebViewClient(Context context) {
        super(context);
    }

    public WVDiabloUCWebViewClient(Context context, DiabloUCWebViewClientProxy proxy) {
        super(context, proxy);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        L.d("BaseWebView: onReceivedError " + request.isForMainFrame() + " " + error.getDescription() + " " + error.getErrorCode());
        // Only main-frame failures replace the page; errors for subresources are just logged.
        if (request.isForMainFrame()) {
            L.d("BaseWebView: " + request.getUrl());
            // A missing request URL is passed on as null.
            handleError(view, request.getUrl() != null ? request.getUrl().toString() : null,
                    error.getErrorCode(), error.getDescription().toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }


    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        // Cancels the timeout and tells the bridge source the load is done before the callback
        // hears of the finish.
        removeTimeOutMsg(webView);
        L.d("BaseWebView: onPageFinished loading cost time:" + (SystemClock.uptimeMillis() - startTime));
        if (clientCallback != null) {
            clientCallback.onWebViewClientPageFinished(s);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        startTime = SystemClock.uptimeMillis();
        mCurrentUrl = s;
        // 开始计时
        TaskExecutor.scheduleTaskOnUiThread(TIME_OUT, timeOutRun);
        if (isReloadFlag) {
            mLastErrorUrl = "";
        }
        if (clientCallback != null) {
            clientCallback.onWebViewClientPageStart(s);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        try {
            if (s.startsWith("intent://")) {
                Intent intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                List<ResolveInfo> resolveInfo = webView.getContext().getPackageManager().queryIntentActivities(
                        intent, 0);
                if (resolveInfo.size() > 0) {
                    // A request code of -1 asks for no result.
                    if (webView.getContext() instanceof Activity && ((Activity) webView.getContext()).startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }


            // Any other scheme not starting with "http" (such as tel: or an app scheme) is opened
            // with ACTION_VIEW in a new task, and the WebView does not load it; both http and
            // https stay in the WebView.
            if (!s.startsWith("http")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(s);
                intent.setData(content_url);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                webView.getContext().startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, s);
            }
        } catch (Exception e) {
            return super.shouldOverrideUrlLoading(webView, s);
        }
    }

    @Override
    public void showPageError(WVWebView view, int httpStatusCode, String description) {
        super.showPageError(view, httpStatusCode, description);
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        // 旧版错误回调，仅在 api < 23 时处理错误
        super.onReceivedError(webView, i, s, s1);
        // The timeout is cancelled before the API check, so on API 23 and above the timer stops
        // here while the error itself is handled by the request-based onReceivedError.
        removeTimeOutMsg(webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        super.onReceivedError(webView, i, s, s1);
        L.d("BaseWebView: onReceivedError，failingUrl：" + s1 + " " + s + " " + i);


        handleError(webView, s1, i, s);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

        // https  证书错误提示
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        // SSL failures are reported with code -1 against the URL of the page currently loading.
        handleError(webView, mCurrentUrl, -1, "证书校验失败");
    }

    private void handleError(WebView webView, String failUrl, int errorCode, String description) {
        // Order matters: the page is shown, the callback is told, and only then is failUrl stored
        // as the last error.
        showErrorPage(webView, errorCode, description);
        if (clientCallback != null) {
            clientCallback.onWebViewClientPageFailed(failUrl, errorCode, description);
        }
        mLastErrorUrl = failUrl;
    }

    private void showErrorPage(WebView webView, int errorCode, String description) {
        if (webView instanceof DiabloUCWebView) {
            ((DiabloUCWebView) webView).getWVBridgeSource().onPageLoadComplete(String.valueOf(errorCode), description);
            ((DiabloUCWebView) webView).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DiabloUCWebView) webView).getWvUIModel().loadErrorPage();
                }
            }, 200);
            if (!((DiabloUCWebView) webView).getWvUIModel().isErrorShow()) {
                isReloadFlag = true;
            }
        }

    }

    /**
     * With a null view, as from onDestroy, the bridge notification is skipped and only the timer
     * is cancelled.
     */
    private void removeTimeOutMsg(WebView webView) {
        if (webView instanceof IWVBridgeSource) {
            ((IWVBridgeSource) webView).onPageLoadComplete(null);
        }
        TaskExecutor.removeTaskOnUiThread(timeOutRun);
    }

    public void onDestroy() {
        removeTimeOutMsg(null);
    }

    public void setClientCallback(WVDiabloWebViewClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }
}
