/*
 * Registered under the single method "DiabloMtop" and answers only through its async path. It
 * turns the page's arguments into mtop ability input and runs TAKMtopAbility in a fresh runtime
 * context. The ability's report, or its immediate error, is then routed to the bridge callback.
 */
package com.r2.diablo.base.webview.handler;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.ability.kit.TAKMtopAbility;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbilityData;

/**
 * Bridge Handler for a page's mtop request ("DiabloMtop": api, version, data): TAKMtopAbility sends
 * it through the app's mtop client; the callback gets the reply's data, or the error.
 */
public class WVMtopBridgeHandler extends BaseBridgeHandler {
    private static final String HANDLER_NAME = "mtop";
    private static final String METHOD_DIABLO_MTOP = "DiabloMtop";

    public WVMtopBridgeHandler() {
        super(new Builder().setHandleName(HANDLER_NAME)
                .addMethod(METHOD_DIABLO_MTOP)
                .setInnerObserver(true));
    }

    @Override
    public void handleAsync(@NonNull IWVBridgeSource source, final String name, JSONObject jsonObject,
            final Callback callback) {
        L.d("DiabloWVApi=>" + name + "," + jsonObject);
        // With no arguments the call fails at once with no data.
        if (jsonObject == null) {
            callback.onHandlerCallback(false, name, null);
            return;
        }
        // E.g. {"api":"a.b","version":"1.0","data":{"k":1}} becomes {"params":{MTOP_API:"a.b",
        // MTOP_VERSION:"1.0", MTOP_BIZ_PARAMS:{"k":1}}}; a missing key gives a null value.
        JSONObject params = new JSONObject();
        params.put(TAKMtopAbility.MTOP_API, jsonObject.getString("api"));
        params.put(TAKMtopAbility.MTOP_VERSION, jsonObject.getString("version"));
        params.put(TAKMtopAbility.MTOP_BIZ_PARAMS, jsonObject.getJSONObject("data"));
        JSONObject input = new JSONObject();
        input.put("params", params);
        // The ability reports only while its context has an engine.
        AKAbilityRuntimeContext context = new AKAbilityRuntimeContext();
        context.setAbilityEngine(new AKAbilityEngine());
        AKAbilityExecuteResult result = new TAKMtopAbility().onExecuteWithData(new AKBaseAbilityData(name, input),
                context, (type, reply) -> {
                    // A "success" report hands the page only the data object inside the reply's
                    // result; any other type hands over the whole result as a failure.
                    if ("success".equals(type)) {
                        callback.onHandlerCallback(true, name, reply.getResult().getJSONObject(TAKMtopAbility.MTOP_KEY_DATA));
                    } else {
                        callback.onHandlerCallback(false, name, reply.getResult());
                    }
                });
        // An error returned straight from the ability, rather than reported, also fails the call
        // with that result.
        if (result instanceof AKAbilityErrorResult) {
            callback.onHandlerCallback(false, name, result.getResult());
        }
    }
}
