/*
 * Lets a type turn itself into an org.json JSONObject.
 */
package com.brivovia.pre.lib.data;

import org.json.JSONObject;

public interface IJSONObject {
    JSONObject toJsonObject();
}
