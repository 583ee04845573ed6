// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKBaseAbilityData (not served by any
// registry): one call's input, {"params":{...}, "callback":{...}}, and the ability type (the key it
// was called by). The getters read the params.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKBaseAbilityData {
    private final String abilityType;
    private final JSONObject inputJson;

    public AKBaseAbilityData(String abilityType, JSONObject inputJson) {
        this.abilityType = abilityType;
        this.inputJson = inputJson == null ? new JSONObject() : inputJson;
    }

    public String getAbilityType() {
        return abilityType;
    }

    public JSONObject getInputJson() {
        return inputJson;
    }

    public JSONObject getParams() {
        JSONObject params = inputJson.getJSONObject("params");
        return params == null ? new JSONObject() : params;
    }

    public Object get(String key) {
        return getParams().get(key);
    }

    public String getString(String key) {
        return getParams().getString(key);
    }

    public JSONObject getJSONObject(String key) {
        return getParams().getJSONObject(key);
    }
}
