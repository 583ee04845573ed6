/*
 * The shared isEnabled check asks the system LocationManager whether the GPS or the network
 * provider is on. onExecuteWithData wraps that flag in its result object.
 * TAKAbilityStartLocationService calls the same check before deciding whether to open settings.
 */
package com.r2.diablo.arch.ability.kit.locaition;

import android.content.Context;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;

/**
 * Answers {"enabled":true|false}: whether the device's location service is on.
 */
public class TAKAbilityCheckLocationService extends AKBaseAbility {

    /**
     * Package-private and static so that the start ability can reuse it. A null context or an
     * absent location service yields false rather than an exception, and either provider being on
     * is enough for true.
     */
    static boolean isEnabled(Context context) {
        LocationManager manager = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        JSONObject result = new JSONObject();
        result.put("enabled", isEnabled(context.getContext()));
        return new AKAbilityFinishedResult(result);
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new TAKAbilityCheckLocationService();
        }
    }
}
