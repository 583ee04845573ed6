// Stand-in for WindVane's android.taobao.windvane.jsbridge.WVApiPlugin (not served by any
// registry): a bridge plugin that WVPluginManager builds by class and hands each call of its name,
// with the context and the web view of the page that calls.
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.IWVWebView;

public abstract class WVApiPlugin {
    protected Context mContext;
    protected IWVWebView mWebView;

    public void initialize(Context context) {
        mContext = context;
    }

    public void initialize(Context context, IWVWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public Context getContext() {
        return mContext;
    }

    /** Runs the action with its JSON params; false when the plugin has no such action. */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
