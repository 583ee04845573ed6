// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.presenter.IAKPopPresenter (not
// served by any registry): shows, resizes and dismisses one pop-up.
package com.taobao.android.abilitykit.ability.pop.presenter;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams;

public interface IAKPopPresenter<P extends AKPopParams, C extends AKUIAbilityRuntimeContext> {
    void show(C context, P params, View viewAttachTo, int bottomMargin);

    void setOnDismissListener(IAkPopDismissListener listener);

    void changeSize(float widthRate, float heightRate);

    void dismiss(JSONObject data, boolean withAnimation);
}
