// Stand-in for AbilityKit's com.taobao.android.abilitykit.ability.pop.render.IAKPopContainer (not
// served by any registry): the frame around a pop-up's content.
package com.taobao.android.abilitykit.ability.pop.render;

import android.view.View;

import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams;

public interface IAKPopContainer<P extends AKPopParams, C extends AKUIAbilityRuntimeContext> {
    View onCreateView(C context, P params, View viewAttachTo, Callback callback, IAKPopRender<P, C> render);

    void changeSize(float widthRate, float heightRate);

    void doDismissAnimation();

    interface Callback {
        void onDismissAnimationEnd();
    }
}
