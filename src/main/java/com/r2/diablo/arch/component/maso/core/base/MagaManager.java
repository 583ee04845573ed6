/*
 * Parses the gateway setting once, when the singleton is created, into two maps. One maps a
 * business type to its ordered list of gateway names. The other maps a gateway name to its parsed
 * URL, tagged with that name. The other public fields are shared state for the client:
 * MasoLogHelper reads DEBUG and NGServiceMethod reads userAgent.
 */
package com.r2.diablo.arch.component.maso.core.base;

import android.content.Context;

import com.r2.diablo.arch.component.maso.core.http.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway client's global state. The business gateways come from the setting "maso.gateways":
 * "businessType:name=url,name=url;businessType2:..." (the first gateway of a list is tried first).
 */
public class MagaManager {
    public static final MagaManager INSTANCE = new MagaManager();

    public String schema = "http";
    public Map<String, List<BizGateWays>> bizGatewayMap = new HashMap<>();
    public Map<String, HttpUrl> gatewayHttpUrlMap = new HashMap<>();
    public boolean DEBUG;
    public String userAgent = "maso";
    public Context mContext;
    private String mgClientEx = "";

    private MagaManager() {
        // Read from a Java system property while INSTANCE is created, so the property must be set
        // before the class is first used; when it is unset, the value is "" and no gateways are
        // parsed.
        for (String biz : System.getProperty("maso.gateways", "").split(";")) {
            int colon = biz.indexOf(':');
            // A section without ':' is skipped, such as the single empty string that "".split(";")
            // yields.
            if (colon < 0) {
                continue;
            }
            List<BizGateWays> list = new ArrayList<>();
            for (String entry : biz.substring(colon + 1).split(",")) {
                String[] pair = entry.split("=", 2);
                if (pair.length < 2) {
                    continue;
                }
                HttpUrl url = HttpUrl.parse(pair[1]);
                url.gateway = pair[0];
                // When two business types name the same gateway, the URL parsed last is kept.
                gatewayHttpUrlMap.put(pair[0], url);
                BizGateWays gateWays = new BizGateWays();
                gateWays.gateway = pair[0];
                list.add(gateWays);
            }
            bizGatewayMap.put(biz.substring(0, colon), list);
        }
    }

    public String getMgClientEx() {
        return mgClientEx;
    }

    public static class BizGateWays {
        public String gateway;
    }
}
