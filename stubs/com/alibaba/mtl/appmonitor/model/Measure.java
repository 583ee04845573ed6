// Stand-in for the AppMonitor SDK's com.alibaba.mtl.appmonitor.model.Measure (outside SDK, not served).
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private final String name;
    private double min;
    private double max;

    public Measure(String name) {
        this.name = name;
    }

    public void setRange(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
