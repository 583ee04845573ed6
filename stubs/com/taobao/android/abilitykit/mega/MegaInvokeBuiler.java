// Stand-in for AbilityKit's com.taobao.android.abilitykit.mega.MegaInvokeBuiler (not served by any
// registry): one shared instance of a mega ability class, whose methods several keys call.
package com.taobao.android.abilitykit.mega;

import com.alibaba.ability.builder.AbilityBuilder;
import com.alibaba.ability.builder.IAbilityBuilder;

public class MegaInvokeBuiler implements IAbilityBuilder {
    private final AbilityBuilder builder;
    private Object instance;

    public MegaInvokeBuiler(Class<?> abilityClass) {
        builder = new AbilityBuilder(abilityClass, 0);
    }

    @Override
    public synchronized Object build() {
        if (instance == null) {
            instance = builder.build();
        }
        return instance;
    }
}
