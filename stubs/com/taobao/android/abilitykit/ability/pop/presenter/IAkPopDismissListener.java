// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.presenter.IAkPopDismissListener
// (not served by any registry): told when a pop-up is gone, with the data it was closed with.
package com.taobao.android.abilitykit.ability.pop.presenter;

import com.alibaba.fastjson.JSONObject;

public interface IAkPopDismissListener {
    void onDismiss(JSONObject data);
}
