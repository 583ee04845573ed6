// Stand-in for WindVane's android.taobao.windvane.jsbridge.WVPluginManager (not served by any
// registry): keeps the registered plugin classes by name and dispatches a bridge call (plugin
// name, action, params JSON, callback) to a new instance's execute, as WindVane's JS side does.
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.taobao.windvane.webview.IWVWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> PLUGINS = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
        PLUGINS.put(name, plugin);
    }

    public static void unregisterPlugin(String name) {
        PLUGINS.remove(name);
    }

    public static Class<? extends WVApiPlugin> getPluginInfo(String name) {
        return PLUGINS.get(name);
    }

    /**
     * Calls the plugin's action; an unknown plugin or action answers the callback's error
     * (HY_NO_HANDLER), as WindVane does.
     */
    public static boolean call(Context context, String name, String action, String params, WVCallBackContext callback) {
        return call(context, null, name, action, params, callback);
    }

    /** As call(context, ...), from the page in the web view. */
    public static boolean call(Context context, IWVWebView webView, String name, String action, String params,
                               WVCallBackContext callback) {
        Class<? extends WVApiPlugin> type = PLUGINS.get(name);
        boolean handled = false;
        if (type != null) {
            try {
                WVApiPlugin plugin = type.getDeclaredConstructor().newInstance();
                plugin.initialize(context, webView);
                handled = plugin.execute(action, params, callback);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + name + " can't be made", e);
            }
        }
        if (!handled) {
            callback.error(new WVResult("HY_NO_HANDLER"));
        }
        return handled;
    }
}
