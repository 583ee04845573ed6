// Stand-in for MegaAbility's com.alibaba.ability.result.ExecutingResult (not served by any
// registry): an event of a call that goes on (e.g. a pop-up's "onDismiss"), with its data.
package com.alibaba.ability.result;

import com.alibaba.fastjson.JSONObject;

public class ExecutingResult extends FinishResult {
    public ExecutingResult(JSONObject data, String type) {
        super(data, type);
    }
}
