// Stand-in for the AppMonitor SDK's com.alibaba.mtl.appmonitor.model.Dimension (outside SDK, not served).
package com.alibaba.mtl.appmonitor.model;

public class Dimension {
    private final String name;
    private final String constantValue;

    public Dimension(String name, String constantValue) {
        this.name = name;
        this.constantValue = constantValue;
    }
}
