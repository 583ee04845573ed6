/*
 * Adds only a Builder to RecyclerUpdateCurrentItemAbility. The container key therefore patches the
 * item at "index" with the params' "data" exactly as the list ability does.
 */
package com.r2.diablo.arch.ability.kit.dxc;

import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerUpdateCurrentItemAbility;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKIBuilderAbility;

/**
 * Updates the container's item at "index", as the list ability does.
 */
public class DXCUpdateCurItemAbility extends RecyclerUpdateCurrentItemAbility {

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new DXCUpdateCurItemAbility();
        }
    }
}
