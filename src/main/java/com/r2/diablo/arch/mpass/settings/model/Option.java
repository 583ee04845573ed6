/*
 * Pairs a display name with a typed value and a selected flag for one choice in a settings list;
 * toString gives the value as fastjson JSON, or an empty string when the value is null.
 */
package com.r2.diablo.arch.mpass.settings.model;

import com.alibaba.fastjson.JSON;

public class Option<T> {

    public String name;
    public T value;
    public boolean selected;

    public Option(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public Option(String name, T value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public String toString() {
        return value == null ? "" : JSON.toJSONString(value);
    }
}
