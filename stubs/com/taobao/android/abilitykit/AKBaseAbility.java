// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKBaseAbility (not served by any
// registry): one native ability; the engine runs onExecuteWithData with the call's data.
package com.taobao.android.abilitykit;

public abstract class AKBaseAbility {
    public abstract AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                             AKIAbilityCallback callback);
}
