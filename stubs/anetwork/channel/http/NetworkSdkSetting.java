// Stand-in for the Alibaba network SDK's anetwork.channel.http.NetworkSdkSetting (outside SDK, not
// served). The SDK's own connections aren't used here; init keeps the settings it is given.
package anetwork.channel.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NetworkSdkSetting {
    private static final Map<String, Object> SETTINGS = new HashMap<>();

    public static void init(Context context, Map<String, Object> settings) {
        SETTINGS.putAll(settings);
    }
}
