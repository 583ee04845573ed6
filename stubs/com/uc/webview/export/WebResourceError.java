// Stand-in for the UC web view SDK's com.uc.webview.export.WebResourceError (not served by any
// registry): a load error, here Android's error.
package com.uc.webview.export;

public class WebResourceError {
    private final android.webkit.WebResourceError error;

    public WebResourceError(android.webkit.WebResourceError error) {
        this.error = error;
    }

    public CharSequence getDescription() {
        return error.getDescription();
    }

    public int getErrorCode() {
        return error.getErrorCode();
    }
}
