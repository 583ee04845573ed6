/*
 * Ability that sends every execution and its bridge source to DiabloAbilityHandler.onExecute. The
 * handler reads the API name from the data's ability type. Because the constructor is private, the
 * nested Builder is the only way to create one. Every instance it builds shares its single source.
 */
package com.r2.diablo.arch.ability.kit.diablo;

import com.r2.diablo.arch.ability.kit.IAbilityBridgeSource;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

public class DiabloAbilityBizUtLog extends AKBaseAbility {
    /**
     * Assigned once; the handler asks it for the bridge source on each call.
     */
    private final IAbilityBridgeSource abilityBridgeSource;

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData akBaseAbilityData, AKAbilityRuntimeContext akAbilityRuntimeContext, AKIAbilityCallback akiAbilityCallback) {
        // Forwards data and callback without the runtime context. The handler's result is returned
        // unchanged.
        return DiabloAbilityHandler.onExecute(abilityBridgeSource, akBaseAbilityData, akiAbilityCallback);
    }
    private DiabloAbilityBizUtLog(IAbilityBridgeSource abilityBridgeSource) {
        this.abilityBridgeSource = abilityBridgeSource;
    }
    public static class Builder implements AKIBuilderAbility {
        private final IAbilityBridgeSource bridgeSource;
        public Builder(IAbilityBridgeSource source) {
            this.bridgeSource = source;
        }
        @Override
        public DiabloAbilityBizUtLog build(Object o) {
            // The argument is not used, and a fresh instance comes back each call.
            return new DiabloAbilityBizUtLog(bridgeSource);
        }
    }
    public static final String API_NAME = "bizUtlog";
}
