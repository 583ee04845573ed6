/*
 * Parses a pop request's "content" object into a fragment class name and its data.
 */
package com.taobao.android.abilitykit.ability.pop.model

import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.utils.JsonUtil

class AKFragmentParams : AKPopParams {

    var fragmentClass: String? = null

    var data: JSONObject? = null

    constructor(params: JSONObject?) : super(params) {
        // If "content" is absent, both fields stay null; if only "data" is absent, data becomes an
        // empty object.
        JsonUtil.getJSONObject(params, "content", null)?.also { item ->
            fragmentClass = JsonUtil.getString(item, "fragmentClass", null)
            data = JsonUtil.getJSONObject(item, "data", null) ?: JSONObject(0)
        }
    }
}
