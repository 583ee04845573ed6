/*
 * Ability that passes its params to the bridge handler registered as "DiabloMtop" and always
 * returns an executing result. The handler's async callback is turned into a success or failure
 * callback on the ability callback. The bridge source from the Builder is what the handler
 * receives as its source.
 */
package com.r2.diablo.arch.ability.kit;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.JsonUtil;
import com.r2.diablo.base.webview.DiablobaseWebView;
import com.r2.diablo.base.webview.handler.IWVBridgeHandler;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

@Deprecated
public class DiabloMtopAbility extends AKBaseAbility {

    public static final long DIABLOMTOP = -2781863398794399499L;

    private final IAbilityBridgeSource abilityBridgeSource;

    public static class Builder implements AKIBuilderAbility {
        private final IAbilityBridgeSource abilityBridgeSource;

        public Builder(final IAbilityBridgeSource abilityBridgeSource) {
            this.abilityBridgeSource = abilityBridgeSource;
        }

        @Override
        public DiabloMtopAbility build(Object o) {
            return new DiabloMtopAbility(abilityBridgeSource);
        }
    }

    /**
     * Private, so instances come only from Builder.
     */
    private DiabloMtopAbility(final IAbilityBridgeSource abilityBridgeSource) {
        this.abilityBridgeSource = abilityBridgeSource;
    }


    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData akBaseAbilityData, AKAbilityRuntimeContext akAbilityRuntimeContext, AKIAbilityCallback akiAbilityCallback) {
        JSONObject params = akBaseAbilityData == null ? null : akBaseAbilityData.getParams();
        L.d("DiabloAbilityMtop execute " + params);

        // The handler is looked up by a fixed name, not by anything in the params.
        IWVBridgeHandler handler = DiablobaseWebView.getInstance().getDiabloWVApiHandler("DiabloMtop");

        handler.handleAsync(abilityBridgeSource.getBridgeSource(), "DiabloMtop", params, new IWVBridgeHandler.Callback() {
            @Override
            public void onHandlerCallback(boolean flag, String msg, Object result) {
                L.d("DiabloAbilityMtop onHandlerCallback " + flag + " " + msg + ", " + result);
                if (flag) {
                    // On success the result's string form is deserialized into a JSONObject. A
                    // null result passes null to the deserializer.
                    JSONObject data = JsonUtil.deserialize(result == null ? null : result.toString(), JSONObject.class);
                    akiAbilityCallback.callback("success", new AKAbilityFinishedResult(data));
                } else {
                    JSONObject data = null;
                    // On failure the result is forwarded only when it already is a JSONObject; any
                    // other type gives null data.
                    if (result instanceof JSONObject) {
                        data = (JSONObject) result;
                    }
                    akiAbilityCallback.callback("failure", new AKAbilityFinishedErrorResult(data));
                }
            }
        });
        // Returned at once, before the handler's callback runs.
        return new AKAbilityExecutingResult();
    }
}
