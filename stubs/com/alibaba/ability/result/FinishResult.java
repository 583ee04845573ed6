// Stand-in for MegaAbility's com.alibaba.ability.result.FinishResult (not served by any registry):
// a call's final result, its data under a callback type ("success" unless told).
package com.alibaba.ability.result;

import com.alibaba.fastjson.JSONObject;

public class FinishResult {
    private final JSONObject data;
    private final String type;

    public FinishResult(JSONObject data) {
        this(data, "success");
    }

    public FinishResult(JSONObject data, String type) {
        this.data = data;
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
