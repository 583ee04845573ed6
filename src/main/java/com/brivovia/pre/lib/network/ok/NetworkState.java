/*
 * Names the kind of network the device uses. Each constant also holds extra and operator text,
 * which its setters change for every user of that constant.
 */
package com.brivovia.pre.lib.network.ok;

/**
 * The kind of network the device is on, with its extra info and operator.
 */
public enum NetworkState {
    WIFI, NET_2G, NET_2G_WAP, NET_3G, NET_4G, UNAVAILABLE;

    private String extra;
    private String operator;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
