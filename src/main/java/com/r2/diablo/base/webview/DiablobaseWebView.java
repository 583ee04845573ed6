/*
 * Holds one instance for the whole process, and initialize must run first: it sets the bridge set,
 * registers the built-in handlers under each of their methods and registers DiabloWVApiPlugin with
 * WindVane. After that, calls reach a handler by method name on two paths. The plugin runs the
 * handler's async path, and the JsApi object added to each WVWebView runs handleSync and returns
 * the string to the page at once.
 */
package com.r2.diablo.base.webview;

import android.app.Activity;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.webview.handler.BaseBridgeHandler;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.r2.diablo.base.webview.handler.IWVBridgeSet;
import com.r2.diablo.base.webview.handler.WVBizLogBridgeHandler;
import com.r2.diablo.base.webview.handler.WVEnvironmentBridgeHandler;
import com.r2.diablo.base.webview.handler.WVEventBridgeHandler;
import com.r2.diablo.base.webview.handler.WVKeyValueBridgeHandler;
import com.r2.diablo.base.webview.handler.WVMtopBridgeHandler;
import com.r2.diablo.base.webview.handler.WVNavigationBridgeHandler;
import com.r2.diablo.base.webview.handler.WVToastBridgeHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's web view module: holds the settings and the app's bridge set (its own DiabloWVBridgeSet
 * when the app hands none), makes the web views of the pages, and answers the pages' bridge calls
 * ("DiabloWVApi": method, JSON arguments) with the bridge handler that has the method, through the
 * WindVane plugin DiabloWVApiPlugin.
 */
public class DiablobaseWebView {

    /** Name under which a page reaches the bridge handlers. */
    public static final String JS_API_NAME = "DiabloWVApi";

    /**
     * volatile so the double-checked getInstance never hands out a half-made instance.
     */
    private static volatile DiablobaseWebView sInstance;

    /** Methods whose handler answers later through its callback; an ability calls them async. */
    private static final Set<String> ASYNC_METHODS = new HashSet<>(Arrays.asList("openWindow", "selectPhotos",
            "selectPhotosAndUpload"));

    /**
     * Maps method name → handler; concurrent so bridge lookups can run while handlers are being
     * registered.
     */
    private final Map<String, IWVBridgeHandler> handlers = new ConcurrentHashMap<>();
    private WebViewSettings settings;
    private IWVBridgeSet bridgeSet;

    public static DiablobaseWebView getInstance() {
        if (sInstance == null) {
            synchronized (DiablobaseWebView.class) {
                if (sInstance == null) {
                    sInstance = new DiablobaseWebView();
                }
            }
        }
        return sInstance;
    }

    public void initialize(WebViewSettings settings) {
        this.settings = settings;
        // A set supplied by the app wins; otherwise this module's own set answers the bridge
        // calls.
        bridgeSet = settings.getBridgeSet() != null ? settings.getBridgeSet() : new DiabloWVBridgeSet();
        // Android's WebView applies this switch to the whole process, so it covers every web view
        // of the app.
        WebView.setWebContentsDebuggingEnabled(settings.isWvDebug());
        // Each put replaces an earlier handler for the same method, so a later handler in this
        // list wins for a shared method name, and a second initialize replaces all of them with
        // new instances.
        registerHandler(new WVBizLogBridgeHandler());
        registerHandler(new WVEnvironmentBridgeHandler());
        registerHandler(new WVEventBridgeHandler());
        registerHandler(new WVKeyValueBridgeHandler());
        registerHandler(new WVMtopBridgeHandler());
        registerHandler(new WVNavigationBridgeHandler());
        registerHandler(new WVToastBridgeHandler());
        WVPluginManager.registerPlugin(JS_API_NAME, DiabloWVApiPlugin.class);
    }

    /** A WindVane plugin that pages reach under its name. */
    public void registerWVPlugin(String name, Class<? extends android.taobao.windvane.jsbridge.WVApiPlugin> plugin) {
        WVPluginManager.registerPlugin(name, plugin);
    }

    /** A handler is found by each of its methods. */
    private void registerHandler(BaseBridgeHandler handler) {
        for (String method : handler.getMethods()) {
            handlers.put(method, handler);
        }
    }

    public IWVBridgeSet getBridgeSetHandler() {
        return bridgeSet;
    }

    /**
     * True only for openWindow, selectPhotos and selectPhotosAndUpload; any other name, null
     * included, gives false.
     */
    public boolean getAbilityAsyncConfig(String name) {
        return ASYNC_METHODS.contains(name);
    }

    public IWVBridgeHandler getDiabloWVApiHandler(String name) {
        // A null name gives null before the map is touched, because a ConcurrentHashMap would
        // reject a null key with an exception.
        return name == null ? null : handlers.get(name);
    }

    /** A web view for a page of the activity; with the JS bridge on, its calls are answered for the source. */
    public WVWebView getWVWebView(Activity activity, IWVBridgeSource source) {
        WVWebView webView = new WVWebView(activity);
        // Before initialize, settings is null and the web view gets no JS interface.
        if (settings != null && settings.isWvJsbridge()) {
            webView.addJavascriptInterface(new JsApi(source), JS_API_NAME);
        }
        return webView;
    }

    /**
     * One is made per web view, so every call carries the page that made that web view.
     */
    private class JsApi {
        private final IWVBridgeSource source;

        JsApi(IWVBridgeSource source) {
            this.source = source;
        }

        @JavascriptInterface
        public String call(String handlerName, String method, String params) {
            // A null method already gives a null handler here; the empty check then also turns
            // away an empty method name.
            IWVBridgeHandler handler = getDiabloWVApiHandler(method);
            if (handler == null || TextUtils.isEmpty(method)) {
                return null;
            }
            // Malformed params or a failing handler are logged and answered with null, so no
            // exception crosses into the page's JavaScript.
            try {
                JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
                return handler.handleSync(source, method, json);
            } catch (Exception e) {
                L.w(e);
                return null;
            }
        }
    }
}
