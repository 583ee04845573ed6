// Stand-in for the mtop SDK's mtopsdk.mtop.intf.Mtop (Alibaba MTOP gateway client, not served by
// any registry): one named client instance per id, with its ttid, utdid (E) and environment (M),
// which picks the domain from the instance's MtopSetting domains. Requests go to
// <protocol><domain>, unless the system property "mtop.gateway" names the gateway's base URL.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {
    /** The setting that names the gateway's base URL, e.g. http://127.0.0.1:8080 . */
    public static final String GATEWAY_PROPERTY = "mtop.gateway";

    private static final Map<String, Mtop> INSTANCES = new HashMap<>();

    private final String instanceId;
    private final Context context;
    private volatile String ttid;
    private volatile String utdid;
    private volatile EnvModeEnum envMode = EnvModeEnum.ONLINE;

    private Mtop(String instanceId, Context context, String ttid) {
        this.instanceId = instanceId;
        this.context = context;
        this.ttid = ttid;
    }

    public static Mtop instance(String instanceId, Context context) {
        return instance(instanceId, context, null);
    }

    /** One instance per id; a later ttid replaces the one it had. */
    public static Mtop instance(String instanceId, Context context, String ttid) {
        synchronized (INSTANCES) {
            Mtop mtop = INSTANCES.get(instanceId);
            if (mtop == null) {
                mtop = new Mtop(instanceId, context == null ? null : context.getApplicationContext(), ttid);
                INSTANCES.put(instanceId, mtop);
            } else if (ttid != null) {
                mtop.ttid = ttid;
            }
            return mtop;
        }
    }

    /** The instance id. */
    public String j() {
        return instanceId;
    }

    /** Sets the device's utdid, sent with each request. */
    public Mtop E(String utdid) {
        this.utdid = utdid;
        return this;
    }

    /** Switches the environment, and so the domain requests go to. */
    public Mtop M(EnvModeEnum envMode) {
        this.envMode = envMode;
        return this;
    }

    public String getTtid() {
        return ttid;
    }

    public String getUtdid() {
        return utdid;
    }

    /** The domain of the current environment, from the instance's settings (null when unset). */
    public String getDomain() {
        int index = envMode == EnvModeEnum.PREPARE ? 1 : envMode == EnvModeEnum.TEST ? 2 : 0;
        return MtopSetting.of(instanceId).domains[index];
    }

    /** Headers set for every request of this instance (MtopSetting.setParam "HEADER"). */
    public Map<String, String> getHeaders() {
        synchronized (MtopSetting.class) {
            return new HashMap<>(MtopSetting.of(instanceId).headers);
        }
    }

    /** The gateway's base URL from the setting, or null when none is set. */
    public String getGatewayUrl() {
        return System.getProperty(GATEWAY_PROPERTY);
    }
}
