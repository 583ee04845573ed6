package com.r2.diablo.sdk.metalog;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the fields of one log event.
 */
public class MetaLogBuilder {
    protected final Map<String, String> params = new HashMap<>();

    /** A null key is dropped; a null value is kept as an empty string. */
    public MetaLogBuilder add(String key, Object value) {
        if (key != null) {
            params.put(key, value == null ? "" : String.valueOf(value));
        }
        return this;
    }
}
