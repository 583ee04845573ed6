// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.model.AKPopParams (not served
// by any registry): a pop-up's id ("popId", "default" when absent), its content and its size
// as rates of the window ("popConfig" widthRate/heightRate, 1 when absent).
package com.taobao.android.abilitykit.ability.pop.model;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.utils.JsonUtil;

public class AKPopParams {
    public String popId;
    public JSONObject content;
    public float widthRate = 1f;
    public float heightRate = 1f;

    public AKPopParams(JSONObject params) {
        popId = JsonUtil.getString(params, "popId", "default");
        content = JsonUtil.getJSONObject(params, "content", new JSONObject());
        JSONObject config = JsonUtil.getJSONObject(params, "popConfig", null);
        if (config != null) {
            widthRate = config.getFloatValue("widthRate") > 0 ? config.getFloatValue("widthRate") : 1f;
            heightRate = config.getFloatValue("heightRate") > 0 ? config.getFloatValue("heightRate") : 1f;
        }
    }
}
