/*
 * Fluent builder for a String-keyed HashMap. create() returns the same live map, which later put
 * calls on this builder keep changing.
 */
package com.r2.diablo.arch.library.base.util;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {

    private final HashMap<String, Object> mMap = new HashMap<>();

    private MapUtil() {}

    public static MapUtil builder() {
        return new MapUtil();
    }

    public Map<String, Object> create() {
        return mMap;
    }

    public MapUtil put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }
}
