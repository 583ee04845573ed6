// Stand-in for ANet's anetwork.channel.http.NetworkSdkSetting (not served by any registry): starts
// the network SDK with the app's context and its settings (deviceId, process, ttid), which the
// stand-in's requests don't need beyond keeping them.
package anetwork.channel.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class NetworkSdkSetting {
    private static volatile Context context;
    private static final Map<String, Object> SETTINGS = new HashMap<>();

    private NetworkSdkSetting() {
    }

    public static synchronized void init(Context context, HashMap<String, Object> settings) {
        NetworkSdkSetting.context = context == null ? null : context.getApplicationContext();
        if (settings != null) {
            SETTINGS.putAll(settings);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Object getSetting(String key) {
        return SETTINGS.get(key);
    }
}
