/*
 * A DiabloUCWebView subclass that records the latest vertical scroll offset reported by either of
 * the two scroll callbacks, exposing it through getCoreScrollY, and forwards core scroll changes
 * to an optional listener.
 */
package com.r2.diablo.framework.windvane.view;

import android.content.Context;
import android.util.AttributeSet;

import com.r2.diablo.base.webview.DiabloUCWebView;

public class WVDiabloUCWebView extends DiabloUCWebView {

    public int mScrollY;

    public WVDiabloUCWebView(Context context) {
        super(context);
    }

    public WVDiabloUCWebView(Context context, boolean useSharedWebCore) {
        super(context, useSharedWebCore);
    }

    public WVDiabloUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVDiabloUCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IScrollListener mScrollListener = null;

    @Override
    public void OnScrollChanged(int l, int t, int oldl, int oldt) {
        super.OnScrollChanged(l, t, oldl, oldt);
        mScrollY = t;
    }

    @Override
    public void coreOnScrollChanged(int l, int t, int oldl, int oldt) {
        super.coreOnScrollChanged(l, t, oldl, oldt);
        // Only the core callback notifies the listener; OnScrollChanged just records the value.
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(t);
        }
        mScrollY = t;
    }

    public int getCoreScrollY(){
        return mScrollY;
    }

    public void setScrollListener(IScrollListener listener) {
        this.mScrollListener = listener;
    }

    public interface IScrollListener {
        /**
         * Receives the new vertical offset t from coreOnScrollChanged.
         */
        void onScrollChanged(int top);
    }
}
