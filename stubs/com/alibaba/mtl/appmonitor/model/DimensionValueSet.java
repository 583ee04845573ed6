// Stand-in for the AppMonitor SDK's com.alibaba.mtl.appmonitor.model.DimensionValueSet (outside SDK, not served).
package com.alibaba.mtl.appmonitor.model;

import java.util.HashMap;
import java.util.Map;

public class DimensionValueSet {
    private final Map<String, String> values = new HashMap<>();

    public static DimensionValueSet create() {
        return new DimensionValueSet();
    }

    public Map<String, String> getMap() {
        return values;
    }

    public DimensionValueSet setValue(String name, String value) {
        values.put(name, value);
        return this;
    }
}
