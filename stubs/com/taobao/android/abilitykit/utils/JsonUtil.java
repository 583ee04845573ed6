// Stand-in for AbilityKit's com.taobao.android.abilitykit.utils.JsonUtil (not served by any
// registry): typed reads of a JSON object with a default for a missing object, key or value.
package com.taobao.android.abilitykit.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {
    public static String getString(JSONObject json, String key, String def) {
        String value = json == null ? null : json.getString(key);
        return value == null ? def : value;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        Boolean value = json == null ? null : json.getBoolean(key);
        return value == null ? def : value;
    }

    public static int getInt(JSONObject json, String key, int def) {
        Integer value = json == null ? null : json.getInteger(key);
        return value == null ? def : value;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
        JSONObject value = json == null ? null : json.getJSONObject(key);
        return value == null ? def : value;
    }
}
