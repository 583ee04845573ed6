// Stand-in for the WindVane SDK's android.taobao.windvane.webview.WVWebChromeClient (not served by
// any registry): the WindVane chrome client, here Android's WebChromeClient.
package android.taobao.windvane.webview;

import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
}
