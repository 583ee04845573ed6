/*
 * Builds and sends one broadcast synchronously, then returns a finished result; a missing action
 * or context returns error -1 instead. The nested Builder hands the engine a new instance on every
 * build and ignores the page model.
 */
package com.r2.diablo.arch.ability.kit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

import java.util.Map;

/**
 * Sends the params' "action" as a broadcast within the app, with the entries of "data" as string
 * extras.
 */
public class TAKSendBroadcastAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        String action = data.getString("action");
        Context ctx = context.getContext();
        if (TextUtils.isEmpty(action) || ctx == null) {
            return new AKAbilityErrorResult(new AKAbilityError(-1, "no action"), false);
        }
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent(action).setPackage(ctx.getPackageName());
        JSONObject extras = data.getJSONObject("data");
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                // Every value becomes a string: {"id":3,"ok":true} gives extras id="3" and
                // ok="true", and a null value gives "null".
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Sent without waiting for receivers; callback is never used, so the returned result is
        // the only answer.
        ctx.sendBroadcast(intent);
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new TAKSendBroadcastAbility();
        }
    }
}
