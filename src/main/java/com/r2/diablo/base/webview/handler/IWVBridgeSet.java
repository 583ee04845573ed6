/*
 * Obtained through DiablobaseWebView.getBridgeSetHandler: the app's own implementation, or
 * DiabloWVBridgeSet when WebViewSettings carries none. Each call names the page source it acts
 * for.
 */
package com.r2.diablo.base.webview.handler;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.webview.IWVBridgeSource;

/**
 * What the app itself does for the JS bridge handlers (logs, notifications, windows, photos,
 * other apps, clipboard, upgrade). The app hands one to WebViewSettings.
 */
public interface IWVBridgeSet {

    void statBizLog(IWVBridgeSource source, String action, JSONObject jsonObject);

    /**
     * DiabloWVBridgeSet makes one id on the first call and keeps it for all sources until
     * refreshTrackId replaces it.
     */
    String getTrackId(IWVBridgeSource source, JSONObject jsonObject);

    String refreshTrackId(IWVBridgeSource source, JSONObject jsonObject);

    /**
     * True when a new registration was made; DiabloWVBridgeSet returns false for a type the source
     * already has.
     */
    boolean registerNotification(IWVBridgeSource source, String type);

    boolean unregisterNotification(IWVBridgeSource source, String type);

    boolean sendNotification(IWVBridgeSource source, String type, Bundle data);

    /**
     * Undoes every registration the source still holds.
     */
    void clearNotification(IWVBridgeSource source);

    /**
     * These methods answer through the callback rather than a return value; DiabloWVBridgeSet
     * answers at once and fails the ones it does not offer.
     */
    void openWindow(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void selectPhotos(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void selectPhotosUpload(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void previewPhoto(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void openThirdApp(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void openUrlWithSystemBrowser(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void isAppInstalled(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void toggleKeyboard(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void copyToClipboard(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    void upgradeApp(IWVBridgeSource source, JSONObject jsonObject, IWVBridgeHandler.Callback callback);

    boolean setActivityTranslate(IWVBridgeSource source, JSONObject jsonObject);

    String bridgeHandle(IWVBridgeSource source, String name, JSONObject jsonObject);
}
