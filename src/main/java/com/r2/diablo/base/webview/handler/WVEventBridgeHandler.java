/*
 * Lets page script register, unregister, trigger and clear named notification events through the
 * "event" bridge channel. Every operation goes to the bridge set handler of DiablobaseWebView,
 * which keeps track of which bridge source observes which event type. handleSync reads the event
 * "type" from the payload and picks an operation by method name. It always answers with the
 * strings "true" or "false", or null when the payload is missing.
 */
package com.r2.diablo.base.webview.handler;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.JsonUtil;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;

/**
 * 通知事件管理通道
 */
public class WVEventBridgeHandler extends BaseBridgeHandler {
    private static final String HANDLER_NAME = "event";

    public WVEventBridgeHandler() {
        super(new Builder().setHandleName(HANDLER_NAME)
                .addMethod("registerEvent")
                .addMethod("unregisterEvent")
                .addMethod("triggerEvent")
                .addMethod("clearEvent")
                .setInnerObserver(true));
    }

    /**
     * An empty type is refused with false before the bridge set handler is called.
     */
    private boolean handleRegister(@NonNull IWVBridgeSource source, String type, Object param) {
        if (!TextUtils.isEmpty(type)) {
            return DiablobaseWebView.getInstance().getBridgeSetHandler().
                    registerNotification(source, type);
        }
        return false;
    }

    private boolean handleUnregister(@NonNull IWVBridgeSource source, String type) {
        return DiablobaseWebView.getInstance().getBridgeSetHandler().
                unregisterNotification(source, type);
    }

    /**
     * When a param is given, the whole payload (including its "type" field) is serialized into the
     * "data" entry of a Bundle and sent to all observers of that type. When param is null, the
     * notification carries a null Bundle.
     */
    private boolean handleTrigger(@NonNull IWVBridgeSource source, String type, Object param) {
        Bundle jsonObject = new Bundle();
        jsonObject.putString("type", type);
        if (param != null) {
            jsonObject.putString("data", JsonUtil.toJSONString(param));
        }
        Bundle dataJsonObject = new Bundle();
        dataJsonObject.putString("data", JsonUtil.serialize(param));
        return DiablobaseWebView.getInstance().getBridgeSetHandler().
                sendNotification(source, type,
                        param == null ? null : dataJsonObject);
    }

    /**
     * Removes every registration of the given source at once; a null source is ignored.
     */
    public void clearEventObserver(IWVBridgeSource observer) {
        if (observer != null) {
            DiablobaseWebView.getInstance().getBridgeSetHandler().clearNotification(observer);
        }
    }

    /**
     * The boolean results of the helpers are discarded, so "true" only means the call was
     * dispatched, not that registration or delivery worked.
     */
    @Override
    public String handleSync(@NonNull IWVBridgeSource source, String name,
            JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        L.d("DiabloWVApi=>" + name + "," + jsonObject.toJSONString());
        String type = jsonObject.getString("type");
        // Register, unregister and trigger need a non-empty type, while clearEvent does not. A
        // matching name with an empty type falls through to the else branch and returns "false".
        if ("registerEvent".equals(name) && !TextUtils.isEmpty(type)) {
            handleRegister(source, type, jsonObject);
        } else if ("unregisterEvent".equals(name) && !TextUtils.isEmpty(type)) {
            handleUnregister(source, type);
        } else if ("triggerEvent".equals(name) && !TextUtils.isEmpty(type)) {
            handleTrigger(source, type, jsonObject);
        } else if ("clearEvent".equals(name)) {
            clearEventObserver(source);
        } else {
            return "false";
        }
        return "true";
    }

}
