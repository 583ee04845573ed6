// Stand-in for the UC web view SDK's com.uc.webview.export.WebResourceRequest (not served by any
// registry): a request of a page, here Android's request.
package com.uc.webview.export;

import android.net.Uri;

public class WebResourceRequest {
    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    public Uri getUrl() {
        return request.getUrl();
    }
}
