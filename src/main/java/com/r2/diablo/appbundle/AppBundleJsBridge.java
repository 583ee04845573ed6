/*
 * WindVane JavaScript bridge plugin, registered as DiabloAppBundle, that lets web pages query,
 * install and preload dynamic feature splits and navigate into them. execute parses the JSON
 * params once, then dispatches on the action string. Each branch answers through the shared
 * WVCallBackContext, either at once or later from an install, preload or openWindow callback.
 * Branches that need a split first check DynamicFeatureUtils.isInstallFeature and call
 * startInstallFeature only when it is false, then continue the same work inside the install
 * listener. Actions that match no branch still return true and never call the callback.
 */
package com.r2.diablo.appbundle;

import android.os.Bundle;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.monitor.AppMonitorUtil;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.r2.diablo.middleware.core.AabFramework;
import com.r2.diablo.middleware.core.splitinstall.SplitPreloadCallback;
import com.r2.diablo.middleware.installer.DynamicFeatureInstallerEvent;
import com.r2.diablo.middleware.installer.DynamicFeatureUtils;

public class AppBundleJsBridge extends WVApiPlugin {

    /**
     * These are the values passed to WVResult.setResult; every success and failure reply in
     * execute carries one of these two strings.
     */
    public static final String WV_SUCCESS_RESULT = "true";
    public static final String WV_FAILED_RESULT = "false";
    private static final String TAG = AppBundleJsBridge.class.getName();


    /**
     * This must run before any page calls the bridge; AppBundleNavigation.init is where it is
     * invoked.
     */
    public static void register() {
        WVPluginManager.registerPlugin("DiabloAppBundle", AppBundleJsBridge.class);
    }

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        // Empty params are rejected before parsing and return false, unlike every later path,
        // which returns true.
        if (TextUtils.isEmpty(params)) {
            callback.error("param is null");
            return false;
        }

        JSONObject paramsJson = null;
        // Parse exceptions are only logged. Both a thrown exception and a null parse result end at
        // the format error below.
        try {
            paramsJson = JSON.parseObject(params);
        } catch (Exception e) {
            L.e(e);
        }
        if (null == paramsJson) {
            callback.error("param format is not validated");
            return false;
        }

        /** 安装的插件名 */
        if (action.equals("install")) {

            String splitName = paramsJson.getString("split");
            boolean isExisted = DynamicFeatureUtils.isInstallFeature(splitName);
            // getBooleanValue treats an absent silence key as false.
            boolean isSilence = paramsJson.getBooleanValue("silence");
            // A split that is already available gets an immediate reply with result true, and no
            // install is started.
            if (isExisted) {
                WVResult wvResult = new WVResult();
                wvResult.setResult(WV_SUCCESS_RESULT);
                wvResult.addData("result", true);
                callback.success(wvResult);
            } else {
                // The install outcome arrives in a Bundle under installResult, and only a non-null
                // DynamicFeatureInstallerEvent whose isSuccess is true counts as success. Every
                // other case, including a null Bundle, still goes through callback.success, but
                // with result false. The page must therefore read the result field rather than
                // rely on the error callback.
                DynamicFeatureUtils.startInstallFeature(splitName, isSilence, new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {

                        if (null != bundle && bundle.containsKey("installResult")) {
                            DynamicFeatureInstallerEvent installEvent = (DynamicFeatureInstallerEvent) bundle.getSerializable("installResult");
                            if (installEvent != null && installEvent.isSuccess()) {
                                WVResult wvResult = new WVResult();
                                wvResult.setResult(WV_SUCCESS_RESULT);
                                wvResult.addData("result", true);
                                callback.success(wvResult);
                                L.e(TAG + "==>Nav to 安装Bundle成功,继续路由");
                                return;
                            }
                        }
                        WVResult wvResult = new WVResult();
                        wvResult.setResult(WV_FAILED_RESULT);
                        wvResult.addData("result", false);
                        callback.success(wvResult);
                        L.e(TAG + "==>Nav to 安装Bundle失败=");
                    }
                });
            }
        } else if (action.equals("isLoaded")) { // 判断插件是否加载

            // isLoaded reports isInstallFeature, the same check the install action uses to skip
            // installing. isInstalled below reports hasInstalledSplit instead. Both always reply
            // through success, with the answer in result.
            String splitName = paramsJson.getString("split");
            boolean isExisted = DynamicFeatureUtils.isInstallFeature(splitName);
            WVResult wvResult = new WVResult();
            wvResult.setResult(WV_SUCCESS_RESULT);
            if (isExisted) {
                wvResult.addData("result", true);
            } else {
                wvResult.addData("result", false);
            }
            callback.success(wvResult);
        } else if (action.equals("isInstalled")) { // 判断插件是否已下载

            String splitName = paramsJson.getString("split");
            boolean isExisted = DynamicFeatureUtils.hasInstalledSplit(splitName);
            WVResult wvResult = new WVResult();
            wvResult.setResult(WV_SUCCESS_RESULT);
            if (isExisted) {
                wvResult.addData("result", true);
            } else {
                wvResult.addData("result", false);
            }
            callback.success(wvResult);
        } else if (action.equals("preInstall")) { // 预加载插件

            String url = paramsJson.getString("url");
            // onPreloadResult answers result true whatever isSuccessPreload holds. Only onError
            // reaches the page's error callback, carrying the code and msg it was given.
            AabFramework.instance().preloadSplitsByUrl(getContext(), url, new SplitPreloadCallback() {
                @Override
                public void onPreloadResult(boolean isSuccessPreload) {
                    WVResult wvResult = new WVResult();
                    wvResult.setResult(WV_SUCCESS_RESULT);
                    wvResult.addData("result", true);
                    callback.success(wvResult);
                }
                @Override
                public void onError(int code, String msg) {
                    WVResult wvResult = new WVResult();
                    wvResult.setResult(WV_FAILED_RESULT);
                    wvResult.addData("code", code);
                    wvResult.addData("msg", msg);
                    callback.error(wvResult);
                }
            });
        } else if (action.equals("nav")) { // 调用nav路由

            // Resolves which split, if any, holds the target class; an empty answer means the
            // class is navigated to directly.
            String targetClass = paramsJson.getString("targetClass");
            String targetClassAAB = DynamicFeatureUtils.getFeatureByTargetClass(targetClass);

            JSONObject jsonObject = paramsJson.getJSONObject("bundle");
            final Bundle bundle = new Bundle();
            if (jsonObject != null) {
                // Every value is copied with getString, so numbers and nested objects reach the
                // Bundle in their string form; null keys are skipped.
                for (String key : jsonObject.keySet()) {
                    if (key != null) {
                        bundle.putString(key, jsonObject.getString(key));
                    }
                }
            }
            /** 有插件 */
            if (!TextUtils.isEmpty(targetClassAAB)) {
                boolean isExisted = DynamicFeatureUtils.isInstallFeature(targetClassAAB);
                // isSilence is passed straight to startInstallFeature; an absent key means false.
                boolean isSilence = paramsJson.getBooleanValue("silence");
                if (!isExisted) {
                    // On install success the page is answered before Navigation.jumpTo runs. On
                    // failure the reply goes through callback.error with no result field, unlike
                    // the install action, which reports failure through success.
                    DynamicFeatureUtils.startInstallFeature(targetClassAAB, isSilence, new IResultListener() {
                        @Override
                        public void onResult(Bundle installBundle) {

                            if (null != installBundle && installBundle.containsKey("installResult")) {
                                DynamicFeatureInstallerEvent installEvent = (DynamicFeatureInstallerEvent) installBundle.getSerializable("installResult");
                                if (installEvent != null && installEvent.isSuccess()) {
                                    WVResult wvResult = new WVResult();
                                    wvResult.setResult(WV_SUCCESS_RESULT);
                                    wvResult.addData("result", true);
                                    callback.success(wvResult);
                                    Navigation.jumpTo(new Navigation.Action(targetClass, bundle));
                                    L.e(TAG + "==>Nav to 安装Bundle成功,继续路由");
                                    return;
                                }
                            }
                            WVResult wvResult = new WVResult();
                            wvResult.setResult(WV_FAILED_RESULT);
                            callback.error(wvResult);
                            L.e(TAG + "==>Nav to 安装Bundle失败=");
                        }
                    });
                } else {
                    // For a split that is already available, the page is answered first and then
                    // navigation uses the string-only Bundle built above.
                    WVResult wvResult = new WVResult();
                    wvResult.setResult(WV_SUCCESS_RESULT);
                    wvResult.addData("result", true);
                    callback.success(wvResult);
                    Navigation.jumpTo(new Navigation.Action(targetClass, bundle));
                }
            } else {
                WVResult wvResult = new WVResult();
                wvResult.setResult(WV_SUCCESS_RESULT);
                wvResult.addData("result", true);
                callback.success(wvResult);
                Navigation.jumpTo(new Navigation.Action(targetClass, bundle));
            }

        } else if (action.equals("navWeb")) { // 加载webview页面

            // Checked first because every navWeb path fetches the openWindow handler from this
            // instance. When it is absent, the call errors out but still returns true.
            if (DiablobaseWebView.getInstance() == null) {
                WVResult wvResult = new WVResult();
                wvResult.setResult(WV_FAILED_RESULT);
                wvResult.addData("msg", "DiablobaseWebView component is not present");
                callback.error(wvResult);
                return true;
            }

            String url = paramsJson.getString("url");
            String splitName = paramsJson.getString("split");

            JSONObject jsonObject;
            // data supplies the window parameters, and url is then written into it, overwriting
            // any url key already there. Without data, a fresh object holds only the url.
            if (paramsJson.containsKey("data")) {
                jsonObject = paramsJson.getJSONObject("data");
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("url", url);

            /** 有插件 */
            if (!TextUtils.isEmpty(splitName)) {
                boolean isExisted = DynamicFeatureUtils.isInstallFeature(splitName);
                boolean isSilence = paramsJson.getBooleanValue("silence");
                // Effectively-final alias so the anonymous install listener can capture the window
                // parameters.
                final JSONObject windowParams = jsonObject;
                if (!isExisted) {
                    DynamicFeatureUtils.startInstallFeature(splitName, isSilence, new IResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {

                            if (null != bundle && bundle.containsKey("installResult")) {
                                DynamicFeatureInstallerEvent installEvent = (DynamicFeatureInstallerEvent) bundle.getSerializable("installResult");
                                if (installEvent != null && installEvent.isSuccess()) {
                                    IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler("openWindow");
                                    if (handler != null) {
                                        // openWindow is run by the web view component's registered
                                        // handler, with a new AppBundleMockBridge as its bridge
                                        // argument. Its callback answers result true whatever
                                        // result value it receives.
                                        AppBundleMockBridge bridge = new AppBundleMockBridge();
                                        handler.handleAsync(bridge, "openWindow", windowParams, new IWVBridgeHandler.Callback() {
                                            @Override
                                            public void onHandlerCallback(boolean result, String data, Object extraData) {
                                                WVResult wvResult = new WVResult();
                                                wvResult.setResult(WV_SUCCESS_RESULT);
                                                wvResult.addData("result", true);
                                                callback.success(wvResult);
                                            }
                                        });
                                    } else {
                                        // A missing openWindow handler is reported through error
                                        // even though the split installed successfully.
                                        WVResult wvResult = new WVResult();
                                        wvResult.setResult(WV_FAILED_RESULT);
                                        callback.error(wvResult);
                                    }

                                    L.e(TAG + "==>Nav to 安装Bundle成功,继续路由");
                                    return;
                                }
                            }
                            WVResult wvResult = new WVResult();
                            wvResult.setResult(WV_FAILED_RESULT);
                            callback.error(wvResult);
                            L.e(TAG + "==>Nav to 安装Bundle失败=");
                        }
                    });
                } else {
                    IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler("openWindow");
                    if (handler != null) {
                        AppBundleMockBridge bridge = new AppBundleMockBridge();
                        handler.handleAsync(bridge, "openWindow", jsonObject, new IWVBridgeHandler.Callback() {
                            @Override
                            public void onHandlerCallback(boolean result, String data, Object extraData) {
                                WVResult wvResult = new WVResult();
                                wvResult.setResult(WV_SUCCESS_RESULT);
                                wvResult.addData("result", true);
                                callback.success(wvResult);
                            }
                        });
                    } else {
                        WVResult wvResult = new WVResult();
                        wvResult.setResult(WV_FAILED_RESULT);
                        callback.error(wvResult);
                    }
                }
            } else {
                // No split was named, so the window opens directly, following the same handler
                // rules as the installed-split branch.
                IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler("openWindow");
                if (handler != null) {
                    AppBundleMockBridge bridge = new AppBundleMockBridge();
                    handler.handleAsync(bridge, "openWindow", jsonObject, new IWVBridgeHandler.Callback() {
                        @Override
                        public void onHandlerCallback(boolean result, String data, Object extraData) {
                            WVResult wvResult = new WVResult();
                            wvResult.setResult(WV_SUCCESS_RESULT);
                            wvResult.addData("result", true);
                            callback.success(wvResult);
                        }
                    });
                } else {
                    WVResult wvResult = new WVResult();
                    wvResult.setResult(WV_FAILED_RESULT);
                    callback.error(wvResult);
                }
            }
        }
        // Reached by every parsed call, including unknown actions and branches whose reply comes
        // later from a callback.
        return true;
    }

    /**
     * Sends two records to AppMonitorUtil: a bridge record with the result and callTime, then a
     * failure record with the error code and message.
     */
    private void commitFail(String action, String errorCode, String errorMsg, boolean result, long callTime) {
        AppMonitorUtil.commitDiabloJsBridgeMonitor(action, result, callTime);
        AppMonitorUtil.commitDiabloJsCallFail(errorCode, errorMsg, action);
    }

    /**
     * Same bridge record as commitFail, followed by a success record for the action.
     */
    private void commitSuccess(String action, boolean result, long callTime) {
        AppMonitorUtil.commitDiabloJsBridgeMonitor(action, result, callTime);
        AppMonitorUtil.commitDiabloJsCallSuccess(action);
    }
}
