/*
 * A request body model made of a data map and paging fields. toString returns the fastjson
 * serialisation of the whole object, with data and paging fields together. Page numbering starts
 * at 1.
 */
package com.r2.diablo.arch.component.maso.core.base.model;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/** A gateway request: its data and paging, sent as JSON. */
public class NGRequest {
    public Map<String, Object> data = new HashMap<>();
    /** Index paging: page number and size. */
    public int page = 1;
    public int size = 20;
    /** Cursor paging: the cursor of the page to fetch ("" for the first). */
    public String cursor = "";

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
