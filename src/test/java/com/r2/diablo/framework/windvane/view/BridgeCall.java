/*
 * Makes one bridge call through WVPluginManager and waits for the answer, for tests where the
 * plugin may reply from background work. reply is reset to null before each call and then polled,
 * and success keeps the flag of the last call. Both fields are volatile because the callback may
 * run on a different thread from the test.
 */
package com.r2.diablo.framework.windvane.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.webview.DiabloUCWebView;

/** A page's bridge call as its JavaScript makes it (WVPluginManager.call); whether the last one succeeded. */
public final class BridgeCall {
    public volatile boolean success;
    private volatile String reply;

    /** Calls the plugin's action and waits up to 5 s for its answer. */
    public JSONObject call(View webView, String plugin, String action, String params) throws InterruptedException {
        reply = null;
        WVPluginManager.call(webView.getContext(), (DiabloUCWebView) webView, plugin, action, params,
                new WVCallBackContext((ok, json) -> {
                    success = ok;
                    reply = json;
                }));
        // The loop waits up to 250 rounds of 20 ms, about 5 s, idling the main looper each round
        // so answers posted there can run. If no answer comes, reply stays null.
        for (int i = 0; i < 250 && reply == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle lets main-thread work queued by the callback finish before the result is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return JSON.parseObject(reply);
    }
}
