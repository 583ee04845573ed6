/*
 * Shows a toast with a message sent by page script through the "toast" bridge channel, using
 * ToastUtil.
 */
package com.r2.diablo.base.webview.handler;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.ToastUtil;
import com.r2.diablo.base.webview.IWVBridgeSource;

/**
 * Bridge Handler for popping toast
 */
public class WVToastBridgeHandler extends BaseBridgeHandler {
    private static final String HANDLER_NAME = "toast";
    private static final String METHOD_SHOW_MESSAGE = "showMessage";

    public WVToastBridgeHandler() {
        super(new Builder().setHandleName(HANDLER_NAME)
                .addMethod(METHOD_SHOW_MESSAGE)
                .setInnerObserver(true));
    }

    private void showMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * A null payload returns "false" before the method name is checked, so even unknown names get
     * "false" in that case. An empty "msg" is refused with "false", a shown message returns
     * "true", and any other name returns null.
     */
    @Override
    public String handleSync(@NonNull IWVBridgeSource source, String name,
            JSONObject jsonObject) {
        if (jsonObject == null) {
            return "false";
        }
        if (METHOD_SHOW_MESSAGE.equals(name)) {
            L.d("DiabloWVApi=>" + name + "," + jsonObject);
            String msg = jsonObject.getString("msg");
            if (TextUtils.isEmpty(msg)) {
                return "false";
            }
            showMessage(msg);
            return "true";
        }
        return null;
    }

}
