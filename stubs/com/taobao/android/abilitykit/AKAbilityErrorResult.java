// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityErrorResult (not served by any
// registry): the ability could not run; the result JSON holds the error's code and msg.
package com.taobao.android.abilitykit;

import com.alibaba.fastjson.JSONObject;

public class AKAbilityErrorResult extends AKAbilityExecuteResult {
    private final AKAbilityError error;

    public AKAbilityErrorResult(AKAbilityError error, boolean recoverable) {
        super(new JSONObject());
        this.error = error;
        result.put("code", error.getCode());
        result.put("msg", error.getMsg());
    }

    public AKAbilityError getError() {
        return error;
    }
}
