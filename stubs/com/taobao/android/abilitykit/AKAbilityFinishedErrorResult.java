// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityFinishedErrorResult (not served
// by any registry): the ability is done and failed, with its result.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKAbilityFinishedErrorResult extends AKAbilityFinishedResult {
    public AKAbilityFinishedErrorResult(JSONObject result) {
        super(result);
    }
}
