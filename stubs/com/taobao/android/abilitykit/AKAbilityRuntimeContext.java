// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityRuntimeContext (not served by any
// registry): where a call runs, its engine and Android context.
package com.taobao.android.abilitykit;

import android.content.Context;

public class AKAbilityRuntimeContext {
    private AKAbilityEngine abilityEngine;
    private Context context;

    public AKAbilityEngine getAbilityEngine() {
        return abilityEngine;
    }

    public void setAbilityEngine(AKAbilityEngine abilityEngine) {
        this.abilityEngine = abilityEngine;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
