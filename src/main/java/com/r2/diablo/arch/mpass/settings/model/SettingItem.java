/*
 * Groups a titled setting, the object it acts on and its selectable options, which start as an
 * empty list.
 */
package com.r2.diablo.arch.mpass.settings.model;

import java.util.ArrayList;
import java.util.List;

public class SettingItem<S, T> {

    public String name;
    public S target;
    public List<Option<T>> options = new ArrayList<>();

    public SettingItem(String name) {
        this.name = name;
    }
}
