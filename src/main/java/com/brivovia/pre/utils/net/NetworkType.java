/*
 * A mutable holder that pairs a network type's name with its numeric code, through plain getters
 * and setters.
 */
package com.brivovia.pre.utils.net;

/**
 * A network type: its name and its numeric code.
 */
public class NetworkType {
    private String name;
    private int code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
