// Stand-in for the WindVane SDK's android.taobao.windvane.webview.WVWebView (not served by any
// registry): the WindVane web view. Here it is Android's own WebView, so pages really load; only
// the members the app calls beyond WebView's are added.
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

public class WVWebView extends WebView implements IWVWebView {

    public WVWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /** WindVane hands activity results on to its plugins (file chooser, camera); none are installed here. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
