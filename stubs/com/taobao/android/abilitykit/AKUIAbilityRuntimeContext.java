// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKUIAbilityRuntimeContext (not served by
// any registry): a runtime context with the view that made the call.
package com.taobao.android.abilitykit;

import android.view.View;

public class AKUIAbilityRuntimeContext extends AKAbilityRuntimeContext {
    private View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
