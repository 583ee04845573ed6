// Stand-in for the mtop SDK's XState (obfuscated name mtopsdk.xstate.a_2, not served by any
// registry): the shared client state (e.g. deviceId) that j(context, values) sets up; the mtop
// stand-in sends the deviceId with each request (header x-devid).
package mtopsdk.xstate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    private static final Map<String, String> STATE = new HashMap<>();

    private a_2() {
    }

    public static synchronized void j(Context context, HashMap<String, Object> values) {
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() != null) {
                    STATE.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    public static synchronized String getValue(String key) {
        return STATE.get(key);
    }
}
