/*
 * Ability that only logs the params of the data it is given and finishes at once with an empty
 * result. Its Builder passes the same bridge source to each ability it builds.
 */
package com.r2.diablo.arch.ability.kit;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

@Deprecated
public class DiabloBizLogAbility extends AKBaseAbility {

    public static final long DIABLOBIZLOG = -3042977616097647458L;

    private final IAbilityBridgeSource abilityBridgeSource;

    /**
     * Builder that each build call uses to create a fresh ability holding the bridge source passed
     * to the Builder.
     */
    public static class Builder implements AKIBuilderAbility {
        private final IAbilityBridgeSource ultronBridgeSource;

        public Builder(IAbilityBridgeSource ultronBridgeSource) {
            this.ultronBridgeSource = ultronBridgeSource;
        }

        @Override
        public DiabloBizLogAbility build(Object o) {
            return new DiabloBizLogAbility(ultronBridgeSource);
        }
    }

    public DiabloBizLogAbility(final IAbilityBridgeSource abilityBridgeSource) {
        this.abilityBridgeSource = abilityBridgeSource;
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData akBaseAbilityData, AKAbilityRuntimeContext akAbilityRuntimeContext, AKIAbilityCallback akiAbilityCallback) {
        JSONObject data = null;
        // With null ability data the log shows null for the params; nothing else depends on them.
        if (akBaseAbilityData != null) {
            data = akBaseAbilityData.getParams();
        }
        L.i("DiabloAbilityBizLog execute " + data);
        // Finishes synchronously with no data, and the callback is never called.
        return new AKAbilityFinishedResult();
    }
}
