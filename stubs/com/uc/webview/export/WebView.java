// Stand-in for the UC web view SDK's com.uc.webview.export.WebView (not served by any registry):
// the UC kernel's web view, here Android's own WebView, so pages really load.
package com.uc.webview.export;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    /** Kernel kinds of getCoreType(); only the system kernel is here. */
    public static final int CORE_TYPE_ANDROID = 2;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always the system kernel here, unlike the UC SDK, which reports its loaded kernel.
     */
    public static int getCoreType() {
        return CORE_TYPE_ANDROID;
    }
}
