// Stand-in for the UC web view SDK's com.uc.webview.export.WebResourceResponse (not served by any
// registry): a response of a page, here Android's response.
package com.uc.webview.export;

public class WebResourceResponse {
    private final android.webkit.WebResourceResponse response;

    public WebResourceResponse(android.webkit.WebResourceResponse response) {
        this.response = response;
    }
}
