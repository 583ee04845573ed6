// Stand-in for the WindVane SDK's android.taobao.windvane.webview.WVUIModel (not served by any
// registry): the loading and error views a WindVane web view shows over its page. Here they are
// added to the web view itself, filling it, when first shown.
package android.taobao.windvane.webview;

import android.view.View;
import android.view.ViewGroup;

public class WVUIModel {
    private final ViewGroup host;
    private View errorView;
    private View loadingView;
    private boolean showLoading;

    public WVUIModel(ViewGroup host) {
        this.host = host;
    }

    /** The views go over the given view: a web view, which is a ViewGroup. */
    public WVUIModel(android.content.Context context, View host) {
        this((ViewGroup) host);
    }

    public View getErrorView() {
        return errorView;
    }

    public void setErrorView(View view) {
        errorView = view;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    public void enableShowLoading() {
        showLoading = true;
    }

    public void disableShowLoading() {
        showLoading = false;
    }

    /** Shown only while showing is enabled. */
    public void showLoadingView() {
        if (showLoading) {
            show(loadingView);
        }
    }

    public void hideLoadingView() {
        hide(loadingView);
    }

    public void loadErrorPage() {
        show(errorView);
    }

    public void hideErrorPage() {
        hide(errorView);
    }

    public boolean isErrorShow() {
        return errorView != null && errorView.getParent() == host && errorView.getVisibility() == View.VISIBLE;
    }

    private void show(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() != host) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            host.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(View.VISIBLE);
    }

    private void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
