// Stand-in for MegaAbility's com.alibaba.ability.builder.AbilityBuilder (not served by any
// registry): a new instance of the ability class (public no-arg constructor) for each call. The
// int is the ability's kind flag, kept as given.
package com.alibaba.ability.builder;

public class AbilityBuilder implements IAbilityBuilder {
    private final Class<?> abilityClass;
    private final int kind;

    public AbilityBuilder(Class<?> abilityClass, int kind) {
        this.abilityClass = abilityClass;
        this.kind = kind;
    }

    @Override
    public Object build() {
        try {
            return abilityClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ability " + abilityClass.getName() + " can't be made", e);
        }
    }
}
