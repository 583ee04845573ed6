/*
 * Shows a WindVane web view inside a framework fragment and acts as its bridge source. The page
 * URL arrives in the "url" bundle argument, read in onCreate or setBundleArguments and loaded once
 * in onCreateView. getWebView builds the view lazily from the activity passed in or the attached
 * one. Clients set earlier are stored and applied at creation, and lifecycle and activity results
 * are forwarded to the view. Most bridge callbacks are empty; back navigation walks the page
 * history, and close pops this fragment.
 */
package com.r2.diablo.framework.windvane;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.r2.diablo.base.webview.IWebViewSslErrorHandler;

public class DiabloWebViewFragment extends BaseFragment implements IWVBridgeSource {
    /**
     * Log tag for the TaoLog calls below.
     */
    private static String TAG = DiabloWebViewFragment.class.getSimpleName();
    public static String URL = "url";
    private WVWebView mWebView = null;
    private WVWebViewClient mWebclient = null;
    private WVWebChromeClient mChromeClient = null;
    private String url = null;

    private Activity activity;

    @Override
    public Class getHostActivity() {
        // Reports the class of the framework's current activity, which need not be the activity
        // hosting this fragment.
        return FrameworkFacade.getInstance().getEnvironment().getCurrentActivity().getClass();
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
        // Only navigates back in page history; it does nothing when there is no history.
        onBackPressed();
    }

    @Override
    public void close() {
        popFragment();
    }

    @Override
    public void pullRefresh(String postMessage, int timeout) {

    }

    @Override
    public void clearTranslate() {

    }

    @Override
    public void setTitle(String s) {

    }

    @Override
    public void setPullToRefresh(boolean b) {

    }

    @Override
    public void setViewPageDisableTouchScroll(boolean b) {

    }

    @Override
    public View getSourceView() {
        // May create the web view as a side effect, and returns null while no activity is
        // available.
        return getWebView();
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
        return "h5";
    }

    @Override
    public void processPageError(int errorCode, String description) {

    }

    @Override
    public boolean isPullToRefresh() {
        return false;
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
        return 0;
    }

    @Override
    public void interceptBack(boolean flag) {

    }

    /**
     * No-op before the web view exists.
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public DiabloWebViewFragment() {
    }

    public DiabloWebViewFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Prefers the activity given to the constructor or onAttach over getActivity(), so the view
     * can be built before attachment.
     */
    public WVWebView getWebView() {
        if (mWebView == null) {
            Activity activity;
            if (this.activity != null) {
                activity = this.activity;
            } else {
                activity = getActivity();
            }
            // Callers must handle null here; nothing is cached, so a later call retries.
            if (activity == null) {
                return null;
            }
            mWebView = DiablobaseWebView.getInstance().getWVWebView(activity, this);

            // Applies clients that were set before the view existed.
            if (mWebclient != null) {
                setWebViewClient(mWebclient);
            }
            if (mChromeClient != null) {
                setWebchormeClient(mChromeClient);
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(layoutParams);
        }
        return mWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same key as setBundleArguments; whichever runs later decides url.
        Bundle bundle = getBundleArguments();
        if (bundle != null) {
            url = bundle.getString(URL);
        }
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The URL is only loaded here, so a url set after the view is created is not loaded until
        // the view is rebuilt.
        getWebView();
        if (url != null && mWebView != null) {
            mWebView.loadUrl(url);
        } else {
            TaoLog.d(TAG, "image urls is null");
        }
        // May return null when no activity was available.
        return mWebView;
    }


    public void onDestroy() {
        super.onDestroy();
        // Removed from its parent before destroy so the view hierarchy no longer holds it; nulling
        // the field lets a later getWebView build a fresh view.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup)mWebView.getParent()).removeView(mWebView);
            }

            mWebView.destroy();
            mWebView = null;
        }

        activity = null;

        try {
            super.onDestroy();
        } catch (Exception e) {
            TaoLog.e(TAG, e.getMessage());
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onPause() {
        // Web view is paused before the fragment itself and resumed before it in onResume.
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.destroyDrawingCache();
        }
    }

    @Override
    public void setBundleArguments(Bundle arguments) {
        super.setBundleArguments(arguments);
        Bundle bundle = getBundleArguments();
        if (bundle != null) {
            url = bundle.getString(URL);
        }
        return;
    }

    /**
     * A null client is ignored, so a client once set cannot be cleared here.
     */
    public void setWebViewClient(WVWebViewClient client) {
        if (client != null) {
            this.mWebclient = client;
        } else {
            return;
        }
        if (mWebView != null) {
            mWebView.setWebViewClient(mWebclient);
        }
    }

    public void setWebchormeClient(WVWebChromeClient client) {
        if (client != null) {
            this.mChromeClient = client;
        } else {
            return;
        }
        if (mWebView != null) {
            mWebView.setWebChromeClient(mChromeClient);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results reach the web view only once it exists.
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean flag = false;
        // getWebView may build the view here; true means history was consumed, and false lets the
        // caller handle back itself.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
            flag = true;
        }
        return flag;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any activity passed to the constructor.
        this.activity = activity;
    }

    public final void popFragment() {
        FragmentActivity activity = getActivity();
        // Skips popping while the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A BaseActivity pops through its own method; other activities pop the support back stack
        // synchronously.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popCurrentFragment();
        } else {
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

}
