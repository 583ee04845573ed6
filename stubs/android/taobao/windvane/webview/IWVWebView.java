// Stand-in for the WindVane SDK's android.taobao.windvane.webview.IWVWebView (not served by any
// registry): a WindVane web view, as a bridge plugin is handed the page's web view that calls it.
package android.taobao.windvane.webview;

public interface IWVWebView {
}
