/*
 * One check of the shared location flag decides whether to launch the system location-settings
 * screen. The same flag, taken before any launch, is returned as the result. The nested Builder
 * returns a new instance per build.
 */
package com.r2.diablo.arch.ability.kit.locaition;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

/**
 * When the location service is off, opens the system's location settings for the user to turn it
 * on; answers {"enabled":…} as it was.
 */
public class TAKAbilityStartLocationService extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        Context ctx = context.getContext();
        // The flag is read once, before the settings screen opens. The answer therefore reports
        // the state at call time, not whatever the user then chooses in settings.
        boolean enabled = TAKAbilityCheckLocationService.isEnabled(ctx);
        if (!enabled && ctx != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because ctx may be an application context rather
            // than an Activity. Android rejects startActivity from a non-Activity context without
            // that flag.
            ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        JSONObject result = new JSONObject();
        result.put("enabled", enabled);
        return new AKAbilityFinishedResult(result);
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new TAKAbilityStartLocationService();
        }
    }
}
