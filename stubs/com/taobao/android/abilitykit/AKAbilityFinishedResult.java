// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityFinishedResult (not served by
// any registry): the ability is done, with its result.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKAbilityFinishedResult extends AKAbilityExecuteResult {
    public AKAbilityFinishedResult() {
        this(new JSONObject());
    }

    public AKAbilityFinishedResult(JSONObject result) {
        super(result);
    }
}
