// Stand-in for the WindVane SDK's android.taobao.windvane.webview.WVWebViewClient (not served by
// any registry): the WindVane page client, here Android's WebViewClient.
package android.taobao.windvane.webview;

import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
}
