/*
 * Re-renders the template root that holds the calling view without touching its data, by raising
 * its renderCount once. A non-UI runtime context, or a view outside any template, gives error -1.
 * The Builder returns a new instance each time.
 */
package com.r2.diablo.arch.ability.kit.dx;

import com.taobao.android.abilitykit.AKAbilityError;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.DXRootView;

/**
 * Renders the template again with its data.
 * The template view is the one that holds the calling view.
 */
public class DXRefreshTemplateAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        DXRootView root = DXRootView.from(context instanceof AKUIAbilityRuntimeContext
                ? ((AKUIAbilityRuntimeContext) context).getView() : null);
        if (root == null) {
            return new AKAbilityErrorResult(new AKAbilityError(-1, "no template view"), false);
        }
        // Each call raises it by exactly one, and the data stays as it was.
        root.renderCount++;
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new DXRefreshTemplateAbility();
        }
    }
}
