// Stand-in for the AppMonitor SDK's com.alibaba.mtl.appmonitor.model.DimensionSet (outside SDK, not served).
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class DimensionSet {
    private final List<Dimension> dimensions = new ArrayList<>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public static DimensionSet create(String[] names) {
        DimensionSet set = new DimensionSet();
        for (String name : names) set.addDimension(name);
        return set;
    }

    public DimensionSet addDimension(String name) {
        return addDimension(new Dimension(name, null));
    }

    public DimensionSet addDimension(Dimension dimension) {
        dimensions.add(dimension);
        return this;
    }
}
