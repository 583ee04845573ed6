/*
 * Finds the bridge handler registered for the action and the bridge source of the calling web
 * view, parses the params into JSON, and runs the handler's async path. Its callback turns the
 * handler's answer into a WindVane result for the page.
 */
package com.r2.diablo.base.webview;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;

/**
 * The WindVane plugin through which a page calls the bridge handlers (DiablobaseWebView.JS_API_NAME):
 * the action is the handler's method, the params its JSON arguments, and the page in the calling
 * web view is the bridge source. The handler's result, at once or when it is ready, goes back as
 * {"ret":"HY_SUCCESS","data":...} or as the error result.
 */
public class DiabloWVApiPlugin extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler(action);
        IWVBridgeSource source = mWebView instanceof DiabloUCWebView
                ? ((DiabloUCWebView) mWebView).getWVBridgeSource() : null;
        // When no handler is registered for the action, or the web view is not a DiabloUCWebView,
        // the plugin returns false and sends no answer.
        if (handler == null || source == null) {
            return false;
        }
        // Empty or null params become an empty object, so handlers never get a null argument from
        // here.
        JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
        handler.handleAsync(source, action, json, new IWVBridgeHandler.Callback() {
            @Override
            public void onHandlerCallback(boolean success, String message, Object data) {
                // The handler's message is not passed on; only the data goes back, under "data".
                WVResult result = new WVResult(success ? WVResult.SUCCESS : WVResult.FAIL);
                result.addData("data", data);
                if (success) {
                    callback.success(result);
                } else {
                    callback.error(result);
                }
            }
        });
        return true;
    }
}
