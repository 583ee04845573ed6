// Stand-in for the WindVane SDK's android.taobao.windvane.extra.uc.WVUCWebView (not served by any
// registry): WindVane's web view on the UC kernel, here the UC stand-in (Android's WebView) with
// JavaScript on, as WVWebView has. It holds its page's loading/error views (WVUIModel) and
// knows whether it was destroyed. A scroll is reported to OnScrollChanged and, as the kernel's
// own scroll, to coreOnScrollChanged.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.taobao.windvane.webview.IWVWebView;
import android.util.AttributeSet;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView implements IWVWebView {
    private android.taobao.windvane.webview.WVUIModel wvUIModel;
    private boolean destroyed;

    public WVUCWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        OnScrollChanged(l, t, oldl, oldt);
        coreOnScrollChanged(l, t, oldl, oldt);
    }

    public void OnScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public android.taobao.windvane.webview.WVUIModel getWvUIModel() {
        return wvUIModel;
    }

    public void setWvUIModel(android.taobao.windvane.webview.WVUIModel model) {
        wvUIModel = model;
    }

    public boolean isDestroied() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
