// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityExecuteResult (not served by
// any registry): what an ability returns, its result JSON (may be null).
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public abstract class AKAbilityExecuteResult {
    protected final JSONObject result;

    protected AKAbilityExecuteResult(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
