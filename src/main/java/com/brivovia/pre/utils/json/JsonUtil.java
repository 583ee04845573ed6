/*
 * Wraps org.json calls that throw the checked JSONException, so callers get null or nothing
 * instead. from returns null for null or malformed text, and safePut drops a value that put
 * rejects. isJsonType and isJSONObject are instanceof checks.
 */
package com.brivovia.pre.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The JSON object in a string, or null when it is none.
     */
    public static JSONObject from(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that parses but is not an object, for example "[1]", also throws here and
            // returns null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void safePut(JSONObject obj, String name, Object value) {
        try {
            obj.put(name, value);
        } catch (JSONException e) {
            // a name that is null or a number that is not finite is left out
        }
    }

    public static boolean isJsonType(Object value) {
        return value instanceof JSONObject || value instanceof JSONArray;
    }

    public static boolean isJSONObject(Object value) {
        return value instanceof JSONObject;
    }
}
