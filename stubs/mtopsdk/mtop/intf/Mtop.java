// Stand-in for the mtop SDK's mtopsdk.mtop.intf.Mtop (Alibaba MTOP gateway client, not served by
// any registry): one named client instance per id. Requests made through it go to the gateway
// whose base URL is the system property "mtop.gateway" (see MtopBusiness).
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Mtop {
    /** The setting that names the gateway's base URL, e.g. http://127.0.0.1:8080 . */
    public static final String GATEWAY_PROPERTY = "mtop.gateway";

    private static final Map<String, Mtop> INSTANCES = new HashMap<>();

    private final String instanceId;
    private final Context context;
    private volatile String ttid;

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

    public String getTtid() {
        return ttid;
    }

    /** The gateway's base URL from the setting, or null when none is set. */
    public String getGatewayUrl() {
        return System.getProperty(GATEWAY_PROPERTY);
    }
}
