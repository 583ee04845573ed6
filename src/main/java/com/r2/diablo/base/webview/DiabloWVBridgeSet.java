/*
 * Keeps, for each page source, the gundamx notify objects it registered for each event type, so
 * one page's registrations can be undone singly or all at once. The track id is a single value for
 * the whole set. The notification and track id methods are synchronized on the set, so the
 * observer maps and the track id change under one lock.
 */
package com.r2.diablo.base.webview;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.Environment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.INotify;
import com.r2.diablo.base.monitor.AppMonitorUtil;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.r2.diablo.base.webview.handler.IWVBridgeSet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The bridge set the web view module uses when the app hands none: a page's events are gundamx
 * notifications that reach the page's onBridgeEvent, a window is opened through Navigation, a
 * business log is committed as a web container UT event. Photos, other apps, the keyboard,
 * clipboard and upgrades are not offered here: their calls fail.
 */
public class DiabloWVBridgeSet implements IWVBridgeSet {

    /**
     * Maps source → (event type → the notify registered with the environment for it);
     * unregistering has to hand back this stored notify to the environment.
     */
    private final Map<IWVBridgeSource, Map<String, INotify>> observers = new HashMap<>();
    /**
     * Shared by every source: neither the source nor the JSON is read when the id is made or
     * returned.
     */
    private String trackId;

    @Override
    public void statBizLog(IWVBridgeSource source, String action, JSONObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        // Every value becomes text through String.valueOf, so a nested object goes as its JSON
        // text and a null value as "null".
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // Put last, so it replaces any "action" key the page sent.
        map.put("action", action);
        AppMonitorUtil.commitWindvaneEventUT(map);
    }

    @Override
    public synchronized String getTrackId(IWVBridgeSource source, JSONObject jsonObject) {
        // The first call makes the id; later calls return the same one until refreshTrackId
        // replaces it.
        return trackId == null ? refreshTrackId(source, jsonObject) : trackId;
    }

    @Override
    public synchronized String refreshTrackId(IWVBridgeSource source, JSONObject jsonObject) {
        trackId = UUID.randomUUID().toString();
        return trackId;
    }

    @Override
    public synchronized boolean registerNotification(final IWVBridgeSource source, final String type) {
        Map<String, INotify> types = observers.get(source);
        if (types == null) {
            types = new HashMap<>();
            observers.put(source, types);
        }
        // A second registration of the same type for the same source returns false and registers
        // nothing, so the page gets each notification once.
        if (types.containsKey(type)) {
            return false;
        }
        // The notify forwards the notification's bundle data to the page as the event's data, with
        // no extra.
        INotify notify = notification -> source.onBridgeEvent(type, notification.bundleData, null);
        types.put(type, notify);
        environment().registerNotification(type, notify);
        return true;
    }

    @Override
    public synchronized boolean unregisterNotification(IWVBridgeSource source, String type) {
        Map<String, INotify> types = observers.get(source);
        // Removing the type leaves the source's inner map in place, even when it is empty; only
        // clearNotification drops it. An unknown source or type returns false.
        INotify notify = types == null ? null : types.remove(type);
        if (notify == null) {
            return false;
        }
        environment().unregisterNotification(type, notify);
        return true;
    }

    @Override
    public boolean sendNotification(IWVBridgeSource source, String type, Bundle data) {
        // The source is not read and the result is always true; the environment decides which
        // observers get the notification.
        environment().sendNotification(type, data);
        return true;
    }

    @Override
    public synchronized void clearNotification(IWVBridgeSource source) {
        // The source's entry is removed first and each stored notify is then unregistered, so all
        // of its registrations are undone in one locked step.
        Map<String, INotify> types = observers.remove(source);
        if (types != null) {
            for (Map.Entry<String, INotify> entry : types.entrySet()) {
                environment().unregisterNotification(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Environment environment() {
        return FrameworkFacade.getInstance().getEnvironment();
    }

    @Override
    public void openWindow(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        String url = jsonObject == null ? null : jsonObject.getString("url");
        // A null argument object or an empty url fails without touching Navigation; otherwise the
        // result is whatever jumpTo reports.
        boolean opened = !TextUtils.isEmpty(url) && Navigation.Action.parse(url, null).jumpTo();
        // The data is the outcome as text, "true" or "false".
        callback.onHandlerCallback(opened, "openWindow", String.valueOf(opened));
    }

    private static void unsupported(String name, IWVBridgeHandler.Callback callback) {
        // Fails with the reported name as message and no data; the name need not match the method,
        // e.g. selectPhotosUpload reports "selectPhotosAndUpload".
        callback.onHandlerCallback(false, name, null);
    }

    @Override
    public void selectPhotos(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("selectPhotos", callback);
    }

    @Override
    public void selectPhotosUpload(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("selectPhotosAndUpload", callback);
    }

    @Override
    public void previewPhoto(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("previewPhotos", callback);
    }

    @Override
    public void openThirdApp(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("openThirdApp", callback);
    }

    @Override
    public void openUrlWithSystemBrowser(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("openUrlWithSystemBrowser", callback);
    }

    @Override
    public void isAppInstalled(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("isThirdAppInstalled", callback);
    }

    @Override
    public void toggleKeyboard(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("toggleKeyboard", callback);
    }

    @Override
    public void copyToClipboard(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("copyToClipboard", callback);
    }

    @Override
    public void upgradeApp(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback) {
        unsupported("upgradeApp", callback);
    }

    @Override
    public boolean setActivityTranslate(IWVBridgeSource source, JSONObject jsonObject) {
        return false;
    }

    @Override
    public String bridgeHandle(IWVBridgeSource source, String name, JSONObject jsonObject) {
        return null;
    }
}
