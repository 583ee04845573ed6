/*
 * Enum of connection kinds carrying two mutable fields, extra and operator; enum constants are
 * process-wide singletons, so a value set on WIFI is seen by every holder of WIFI until it is
 * overwritten.
 */
package com.r2.diablo.arch.component.networkbase.core;

/** The kind of network the device is on, with the latest extra info (e.g. APN) and operator. */
public enum NetworkState {
    WIFI,
    NET_2G,
    NET_2G_WAP,
    NET_3G,
    NET_4G,
    NET_5G,
    UNAVAILABLE;

    public String getName() {
        return name();
    }

    public boolean isWifi() {
        return this == WIFI;
    }

    public boolean isMobileNet() {
        // Every other constant counts as mobile, NET_2G_WAP included.
        return this != WIFI && this != UNAVAILABLE;
    }

    private String extra;
    private String operator;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
