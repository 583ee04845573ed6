/*
 * Implemented by each bridge handler; DiablobaseWebView's JsApi uses handleSync and
 * DiabloWVApiPlugin uses handleAsync.
 */
package com.r2.diablo.base.webview.handler;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.webview.IWVBridgeSource;

/**
 * One named group of JS bridge methods ("event", "navigation", ...): a call from the page comes
 * in as a method name with its JSON arguments.
 */
public interface IWVBridgeHandler {

    /** Runs the method at once and returns its result as a string (null when it has none). */
    String handleSync(@NonNull IWVBridgeSource source, String name, JSONObject jsonObject);

    /** Runs the method and hands its result to the callback when it is ready. */
    void handleAsync(@NonNull IWVBridgeSource source, String name, JSONObject jsonObject, Callback callback);

    /**
     * In DiabloWVApiPlugin, success picks WindVane's success or failure answer and data goes back
     * under "data"; in the handlers here, the message is the method or action name.
     */
    interface Callback {
        void onHandlerCallback(boolean success, String message, Object data);
    }
}
