/*
 * Collects chained key/value pairs into one HashMap.
 */
package com.norrirel.videoplayer.api.util;

import java.util.HashMap;
import java.util.Map;

/** Builds the named arguments of a {@link BaseInvoker} call. */
public class MapBuilder {

    private final Map<String, Object> mMap = new HashMap<>();

    public MapBuilder put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    public Map<String, Object> build() {
        // Returns the builder's own map, not a copy; a repeated key keeps its last value.
        return mMap;
    }
}
