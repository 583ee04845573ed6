// Stand-in for MegaAbility's com.alibaba.ability.builder.IAbilityBuilder (not served by any
// registry): makes the object whose methods are a mega ability's calls.
package com.alibaba.ability.builder;

public interface IAbilityBuilder {
    Object build();
}
