/*
 * Keeps the before and after filters in two lists in the order added, for subclasses to run.
 * addBefore and addAfter append without checking for null or duplicates, so a filter added twice
 * appears twice.
 */
package com.brivovia.pre.lib.network.filter.manager.impl;

import com.brivovia.pre.lib.network.filter.IAfterFilter;
import com.brivovia.pre.lib.network.filter.IBeforeFilter;
import com.brivovia.pre.lib.network.filter.manager.FilterManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the before and after filters in the order they are added.
 */
public abstract class AbstractFilterManager implements FilterManager {
    protected final List<IBeforeFilter> beforeFilters = new LinkedList<>();
    protected final List<IAfterFilter> afterFilters = new LinkedList<>();

    @Override
    public void addBefore(IBeforeFilter beforeFilter) {
        beforeFilters.add(beforeFilter);
    }

    @Override
    public void addAfter(IAfterFilter afterFilter) {
        afterFilters.add(afterFilter);
    }
}
