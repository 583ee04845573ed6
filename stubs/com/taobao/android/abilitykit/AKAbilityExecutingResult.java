// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityExecutingResult (not served by
// any registry): the result comes later through the callback.
package com.taobao.android.abilitykit;

public class AKAbilityExecutingResult extends AKAbilityExecuteResult {
    public AKAbilityExecutingResult() {
        super(null);
    }
}
