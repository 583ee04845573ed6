/*
 * Shows the page named by the "url" argument in a DiabloUCWebView and acts as that view's bridge
 * source, so bridge calls such as goBack, close and reload act on this fragment.
 * setBundleArguments keeps the url, and onCreateView gets the view from getWebView and loads the
 * url into it. The view is held in mWebView and created lazily; resume, pause and destroy are
 * forwarded to that one instance. Most bridge hooks do nothing here.
 */
package com.r2.diablo.framework.windvane;

import android.net.http.SslError;
import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.r2.diablo.base.webview.IWebViewSslErrorHandler;

/**
 * A gundamx page that shows the page at its "url" argument in a UC web view, and is that web
 * view's bridge source. Like DiabloWebViewFragment, but over WVUCWebView; subclasses may make
 * their own web view in getWebView() and their own layout in onCreateView().
 */
public class DiabloUCWebViewFragment extends BaseFragment implements IWVBridgeSource {
    /**
     * Bundle key whose string value setBundleArguments takes as the page url.
     */
    public static String URL = "url";

    /**
     * Null until getWebView first runs and null again after onDestroy, which is why every
     * lifecycle method checks it before use.
     */
    protected DiabloUCWebView mWebView;
    private String url;

    @Override
    public Class getHostActivity() {
        // The page opens in the activity in front; with none (a pull-up from the launcher), in the default host.
        android.app.Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        return activity == null ? null : activity.getClass();
    }

    @Override
    public void setBundleArguments(Bundle arguments) {
        super.setBundleArguments(arguments);
        // Reads the bundle back through getBundleArguments after super has stored it. A bundle
        // without the key sets url to null, and onCreateView then loads nothing.
        Bundle bundle = getBundleArguments();
        if (bundle != null) {
            url = bundle.getString(URL);
        }
    }

    /** Made on first use, with this page as its bridge source. */
    public WVUCWebView getWebView() {
        // Only the first call creates the view. Later calls, including getSourceView, return the
        // same instance, so the bridge source is attached only once.
        if (mWebView == null) {
            mWebView = new DiabloUCWebView(getContext());
            mWebView.setWVBridgeSource(this);
            // Fills its parent, because onCreateView returns this web view itself as the
            // fragment's root view.
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mWebView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WVUCWebView webView = getWebView();
        // The cached view is reused, so each onCreateView call loads the url into it again. With
        // no url the view is returned empty.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onResume() {
        // If onCreateView never ran, there is no view and only the base fragment resumes.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The view is detached from its parent before destroy so the destroyed instance does
            // not stay in the view tree. Clearing the field makes a later getWebView build a fresh
            // view.
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /** Goes back in the page history when it has one; otherwise the host handles the press. */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the fragment is detached or its activity is finishing. A gundamx
     * BaseActivity pops its own current fragment, and any other FragmentActivity pops the support
     * back stack synchronously.
     */
    public final void popFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popCurrentFragment();
        } else {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void goBack() {
        // Acts like a back press but drops its result, so when the page has no history the call
        // does nothing.
        onBackPressed();
    }

    @Override
    public void close() {
        popFragment();
    }

    @Override
    public void reload() {
        if (mWebView != null) {
            // Before a view exists there is nothing to reload, so the call is ignored.
            mWebView.reload();
        }
    }

    @Override
    public View getSourceView() {
        // Goes through getWebView, so the bridge receives a view even before onCreateView has run;
        // the view is created on demand if needed.
        return getWebView();
    }

    @Override
    public String getSourceType() {
        return "h5";
    }

    @Override
    public Bundle getSourceBundle() {
        // Gives the bridge the same arguments the url was read from.
        return getBundleArguments();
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
    public void onBridgeEvent(String type, Object data, Object extra) {
    }

    @Override
    public void onBridgeCallback(String type, Object data) {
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
        // The height comes from the device, not from this fragment's window.
        return DeviceUtil.getStatusBarHeight();
    }

    @Override
    public void interceptBack(boolean intercept) {
    }
}
