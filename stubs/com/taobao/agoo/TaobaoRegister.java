// Stand-in for the Agoo push SDK's com.taobao.agoo.TaobaoRegister (outside SDK, not served). It
// registers the app (key, secret, ttid) and gives it a device token kept in preferences, keeps the
// app's message receiver, and delivers a push message to it as the SDK does when one arrives
// (arrive: message id, source, body JSON {"module":..,"moduleData":..}). The click and dismiss
// receipts that the SDK would send back to the push service are recorded and logged only.
package com.taobao.agoo;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaobaoRegister {

    /** The app's receiver of the push messages that arrive. */
    public interface MessageReceiver {
        void onMessage(String messageId, String source, String body);
    }

    private static volatile MessageReceiver receiver;
    private static volatile String registeredAppKey;
    /** The receipts sent back: "click:<id>" and "dismiss:<id>". */
    public static final List<String> RECEIPTS = new CopyOnWriteArrayList<>();

    public static void register(Context context, String appKey, String appSecret, String ttid, IRegister callback) {
        if (appKey == null || appKey.isEmpty()) {
            callback.onFailure("APP_KEY_EMPTY", "no app key");
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("agoo_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("device_token", token).apply();
        }
        registeredAppKey = appKey;
        callback.onSuccess(token);
    }

    public static void unregister(Context context) {
        registeredAppKey = null;
    }

    public static void setMessageReceiver(MessageReceiver messageReceiver) {
        receiver = messageReceiver;
    }

    /** A push message arrives; it reaches the app only when it is registered. */
    public static boolean arrive(String messageId, String source, String body) {
        MessageReceiver current = receiver;
        if (registeredAppKey == null || current == null) {
            return false;
        }
        current.onMessage(messageId, source, body);
        return true;
    }

    public static void clickMessage(Context context, String messageId, String extData) {
        RECEIPTS.add("click:" + messageId);
        Log.d("TaobaoRegister", "clickMessage " + messageId);
    }

    public static void dismissMessage(Context context, String messageId, String extData) {
        RECEIPTS.add("dismiss:" + messageId);
        Log.d("TaobaoRegister", "dismissMessage " + messageId);
    }
}
