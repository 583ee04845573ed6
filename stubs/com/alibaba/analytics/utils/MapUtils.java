// Stand-in for the UT analytics SDK's com.alibaba.analytics.utils.MapUtils (outside SDK, not served).
package com.alibaba.analytics.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {
    /** A copy of the map with keys and values URL-encoded (UTF-8); null values stay null. */
    public static Map<String, String> convertToUrlEncodedMap(Map<String, String> map) {
        Map<String, String> encoded = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            String value = e.getValue() == null ? null : URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8);
            encoded.put(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8), value);
        }
        return encoded;
    }
}
