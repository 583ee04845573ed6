// Stand-in for the mtop SDK's mtopsdk.mtop.intf.MtopSetting (not served by any registry): the
// settings of each named client instance: its three domains (online, pre-release, daily), app
// version, key indexes and extra parameters (type "HEADER": a header sent with every request).
package mtopsdk.mtop.intf;

import java.util.HashMap;
import java.util.Map;

import anetwork.network.cache.a_2;
import mtopsdk.config.b;

public final class MtopSetting {
    static final class Settings {
        final String[] domains = new String[3];
        String appVersion;
        int onlineAppKeyIndex;
        int dailyAppKeyIndex;
        final Map<String, String> headers = new HashMap<>();
    }

    private static final Map<String, Settings> SETTINGS = new HashMap<>();

    private MtopSetting() {
    }

    static synchronized Settings of(String instanceId) {
        Settings settings = SETTINGS.get(instanceId);
        if (settings == null) {
            settings = new Settings();
            SETTINGS.put(instanceId, settings);
        }
        return settings;
    }

    public static void setMtopConfigListener(b listener) {
    }

    public static synchronized void setMtopDomain(String instanceId, String online, String pre, String daily) {
        Settings settings = of(instanceId);
        settings.domains[0] = online;
        settings.domains[1] = pre;
        settings.domains[2] = daily;
    }

    public static synchronized void setAppVersion(String instanceId, String appVersion) {
        of(instanceId).appVersion = appVersion;
    }

    public static synchronized void setAppKeyIndex(String instanceId, int online, int daily) {
        of(instanceId).onlineAppKeyIndex = online;
        of(instanceId).dailyAppKeyIndex = daily;
    }

    /**
     * The cache is dropped in this stub, unlike the mtop SDK, which keeps it as the store for API
     * replies.
     */
    public static void setCacheImpl(String instanceId, a_2 cache) {
    }

    public static synchronized void setParam(String instanceId, String type, String key, String value) {
        if ("HEADER".equals(type)) {
            of(instanceId).headers.put(key, value);
        }
    }
}
