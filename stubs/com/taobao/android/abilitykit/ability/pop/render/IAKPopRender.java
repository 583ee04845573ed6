// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.render.IAKPopRender (not
// served by any registry): makes a pop-up's content view.
package com.taobao.android.abilitykit.ability.pop.render;

import android.view.View;

import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams;

public interface IAKPopRender<P extends AKPopParams, C extends AKUIAbilityRuntimeContext> {
    View createView(C context, P params);
}
