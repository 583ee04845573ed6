/*
 * Builds its DiabloUCWebView lazily through getWebView, from whichever of setBundleArguments,
 * setWebViewClient or onCreateView comes first. It keeps the url from the arguments and loads it
 * when the view is made. The dialog's back key asks onBackPressed first and closes only when it
 * returns false, and onDestroy detaches and destroys the web view.
 */
package com.r2.diablo.framework.windvane;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.r2.diablo.arch.componnent.gundamx.core.BaseDialogFragment;
import com.r2.diablo.arch.componnent.gundamx.core.Environment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.uc.webview.export.WebViewClient;

/**
 * A gundamx dialog page that shows the page at its "url" argument in a UC web view. The web view
 * is made as soon as the arguments are set on the main thread, so subclasses may set it up before
 * the dialog shows;
 * back goes back in the page history before it closes the dialog.
 */
public class DiabloUCWebViewDialogFragment extends BaseDialogFragment {
    /**
     * Argument key read by setBundleArguments.
     */
    public static String URL = "url";

    protected DiabloUCWebView mWebView;
    private String url;

    @Override
    public void setBundleArguments(Bundle arguments) {
        super.setBundleArguments(arguments);
        // A result callback may hand the arguments over on a worker thread: the web view is then
        // made with the view, on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getWebView();
        }
        if (arguments != null) {
            // Null arguments leave the url as it was.
            url = arguments.getString(URL);
        }
    }

    /** Made on first use, in the fragment's context or else the current activity's. */
    public DiabloUCWebView getWebView() {
        if (mWebView == null) {
            // The context is fixed when the web view is made, so one made before the fragment is
            // attached uses the current activity or, lacking one, the application.
            mWebView = new DiabloUCWebView(webViewContext());
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mWebView;
    }

    private Context webViewContext() {
        if (getContext() != null) {
            return getContext();
        }
        Environment environment = FrameworkFacade.getInstance().getEnvironment();
        Activity activity = environment == null ? null : environment.getCurrentActivity();
        return activity != null ? activity : EnvironmentSettings.getInstance().getApplication();
    }

    public void setWebViewClient(WebViewClient client) {
        getWebView().setWebViewClient(client);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the fragment's theme, so back is routed through the page history.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!DiabloUCWebViewDialogFragment.this.onBackPressed()) {
                    close();
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DiabloUCWebView webView = getWebView();
        // With no url the web view is shown empty; each new view loads the url again.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    /** Goes back in the page history when it has one; false when there is none. */
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void close() {
        // Runs only when the fragment is added; allowing state loss lets the dialog close even
        // after its state was saved.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // Removed from its parent first, so the destroyed web view is not left in the layout;
            // clearing the field means a later getWebView makes a new one.
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
