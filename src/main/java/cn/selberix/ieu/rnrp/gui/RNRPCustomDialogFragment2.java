/*
 * Hosts a web page in a dialog fragment built on DiabloUCWebViewDialogFragment and sets the dialog
 * window's type to TYPE_BASE_APPLICATION. It resizes the web view whenever the window's visible
 * frame or the view's own height changes. Setup happens in onViewCreated: the fragment becomes a
 * global-layout listener of the web view, and a RnrpWebView client and a chrome client are
 * installed. The view is padded below the status bar, and an error view with a close button is
 * attached through WVUIModel. onDestroy undoes the listener registration, and setBundleArguments
 * puts any non-empty invoke_method argument into the web view's tag.
 */
package cn.selberix.ieu.rnrp.gui;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.webview.WVUIModel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import cn.selberix.ieu.rnrp.log.MLog;

import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.base.webview.DiabloUCWebChromeClient;
import com.r2.diablo.base.webview.DiabloUCWebChromeClientProxy;
import com.r2.diablo.framework.windvane.DiabloUCWebViewDialogFragment;
import com.r2.diablo.framework.windvane.view.WVDiabloUCWebChromeClient;
import com.r2.diablo.sdk.template.export.api.R;
import com.uc.webview.export.JsResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebView;

@Keep
public class RNRPCustomDialogFragment2 extends DiabloUCWebViewDialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Heights from the previous resize, compared on each layout pass so that an unchanged layout
     * is left alone.
     */
    public int lastHeight;
    public int lastVisibleHeight;
    public @Override boolean onBackPressed() {
        return super.onBackPressed();
    }
    /**
     * Built in onViewCreated around the inflated error view and read later by that view's close
     * button.
     */
    public WVUIModel mWVUIModel;
    public @Override void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Null until onViewCreated assigns it; onDestroy checks for that case before unregistering.
     */
    public WVUCWebView webView = null;

    /**
     * Unregistering first stops layout callbacks into a destroyed fragment. A failure is printed
     * and super.onDestroy still runs.
     */
    public @Override void onDestroy() {

        try {
            if (null != webView) {
                webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        } catch (Throwable c) {
            c.printStackTrace();
        }
        super.onDestroy();
    }

    // Resizes the web view to the visible frame, e.g. when the soft keyboard shows or hides
    @Override
    public void onGlobalLayout() {
        // Skips passes that arrive once the web view has been destroyed.
        if (webView.isDestroied()) {
            return;
        }
        Rect wrect = new Rect();
        Rect hrect = new Rect();
        webView.getWindowVisibleDisplayFrame(wrect);
        webView.getHitRect(hrect);
        int h = hrect.bottom - hrect.top;
        int vh = wrect.bottom - wrect.top;
        // Only a change in either height triggers a resize, so the pass caused by setLayoutParams
        // below ends with no further work once the sizes settle.
        if (h != lastHeight || lastVisibleHeight != vh) {
            lastHeight = h;
            lastVisibleHeight = vh;
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // Height is the visible frame plus the status bar, e.g. 1800 px visible and a 75 px
            // status bar give 1875, which offsets the top padding set in onViewCreated.
            layoutParams.height = vh + DeviceUtil.getStatusBarHeight();
            webView.setLayoutParams(layoutParams);
        }
    }

    public @Override void onStart() {
        super.onStart();
    }

    public @Override void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WVUCWebView) getWebView();
        webView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // If getDialog returns null or the call throws, the error is printed and setup
            // continues without the type change.
            getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
            MLog.d("RN-Sdk", "1 onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        } catch (Throwable c) {
            c.printStackTrace();
        }
        // Added after webView is set, since onGlobalLayout uses it without a null check.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setWebViewClient(new RnrpWebView(getContext(), webView));
        // Of the proxy's callbacks, only onReceivedTitle does anything; the file chooser and
        // console hooks return false, and alerts and progress are ignored.
        mWebView.setWebChromeClient(new DiabloUCWebChromeClient(new DiabloUCWebChromeClientProxy() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                MLog.d("RN-Sdk", "Title is 502 Bad Gateway " + title);
                // A title that starts with 502, 404, 500 or Error as a word, such as "502 Bad
                // Gateway", counts as a failed load.
                if (title.matches(WVDiabloUCWebChromeClient.ERROR_TITLE)) {
                    try {
                        // Posted so the switch happens after this callback returns. The blank page
                        // replaces the failed content before the error view is loaded.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("about:blank");
                                RNRPCustomDialogFragment2.this.mWebView.getWvUIModel().loadErrorPage();
                            }
                        });
                    } catch (Throwable w) {
                        w.printStackTrace();
                    }
                }
            }

            @Override
            public void onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {

            }

            @Override
            public void onProgressChanged(WebView webView, int i) {

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }
        }));

        // The padding and white background apply from API 21, and on API 19 or 20 only with a
        // translucent status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            if (((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)|| Build.VERSION.SDK_INT >= 21) {
                MLog.d("RN-Sdk", "WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS");
                try {
                    webView.setPadding(0, DeviceUtil.getStatusBarHeight(), 0, 0);
                    // Overrides the transparent background set at the top of this method.
                    webView.setBackgroundColor(Color.WHITE);
                } catch (Throwable c) {
                    c.printStackTrace();
                }
            } else {
                MLog.d("RN-Sdk", "not WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS");
            }
        }

        // The model gets the parentless error view below and is then attached to the web view,
        // which is how onReceivedTitle finds it through getWvUIModel.
        mWVUIModel = new WVUIModel(getContext(), getView());
        LayoutInflater inflater = getLayoutInflater();
        View errorPage = inflater.inflate(R.layout.ieu_rnrp_layout_webview_error, null);
        errorPage.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: hide the error view, close the dialog, then run the back
                // handling. Any exception is printed.
                try {
                    mWVUIModel.hideErrorPage();
                    close();
                    onBackPressed();
                } catch (Throwable c) {
                    c.printStackTrace();
                }
            }
        });
        mWVUIModel.setErrorView(errorPage);
        getWebView().setWvUIModel(mWVUIModel);
    }

    /**
     * An absent or empty invoke_method leaves the tag unchanged; mWebView is dereferenced, so it
     * must already exist here.
     */
    public @Override void setBundleArguments(Bundle args) {
        super.setBundleArguments(args);
        if (args != null) {
            String mInvokeMethod = args.getString("invoke_method");
            if (!TextUtils.isEmpty(mInvokeMethod)) {
                mWebView.setTag(mInvokeMethod);
            }
        }
    }
}
