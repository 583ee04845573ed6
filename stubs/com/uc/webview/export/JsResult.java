// Stand-in for the UC web view SDK's com.uc.webview.export.JsResult (not served by any registry):
// the answer to a page's JavaScript dialog, here Android's JsResult.
package com.uc.webview.export;

public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
