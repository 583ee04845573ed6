/*
 * Lets a type turn itself into an org.json JSONArray.
 */
package com.brivovia.pre.lib.data;

import org.json.JSONArray;

public interface IJSONArray {
    JSONArray toJsonArray();
}
