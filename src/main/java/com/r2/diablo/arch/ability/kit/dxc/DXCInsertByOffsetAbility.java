/*
 * Adds only a Builder to RecyclerInsertItemsByOffsetAbility. The container key therefore inserts
 * at index plus offset, with the same lookup, params and missing-widget error as the list ability.
 */
package com.r2.diablo.arch.ability.kit.dxc;

import com.r2.diablo.arch.ability.kit.dx.recycler.RecyclerInsertItemsByOffsetAbility;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKIBuilderAbility;

/**
 * Inserts the params' "items" into the container by offset, as the list ability does.
 */
public class DXCInsertByOffsetAbility extends RecyclerInsertItemsByOffsetAbility {

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new DXCInsertByOffsetAbility();
        }
    }
}
