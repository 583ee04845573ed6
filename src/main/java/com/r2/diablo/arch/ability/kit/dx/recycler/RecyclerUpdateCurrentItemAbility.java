/*
 * Each call finds a list widget from the calling view, patches the single item at "index" through
 * updateItem and increments refreshCount. The nested Builder returns a new instance per build. The
 * container subclass DXCUpdateCurItemAbility runs this same code.
 */
package com.r2.diablo.arch.ability.kit.dx.recycler;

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
import com.taobao.android.dinamicx.widget.DXRecyclerLayout;

/**
 * Puts the params' "data" entries into the item at "index".
 * The template view is the one that holds the calling view; the widget is its widget with the params' "targetId".
 */
public class RecyclerUpdateCurrentItemAbility extends AKBaseAbility {

    @Override
    public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                    AKIAbilityCallback callback) {
        // The view is null when the context is not a UI one. A null root ends in the same error
        // result below as a failed lookup does.
        DXRootView root = DXRootView.from(context instanceof AKUIAbilityRuntimeContext
                ? ((AKUIAbilityRuntimeContext) context).getView() : null);
        DXRecyclerLayout widget = root == null ? null : root.queryWidget(data.getString("targetId"), DXRecyclerLayout.class);
        if (widget == null) {
            return new AKAbilityErrorResult(new AKAbilityError(-1, "no widget " + data.getString("targetId")), false);
        }
        // A missing "index" reads as 0, so the first item is the one targeted. A missing "data" is
        // passed on as null.
        widget.updateItem(data.getParams().getIntValue("index"), data.getParams().getJSONObject("data"));
        widget.refreshCount++;
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new RecyclerUpdateCurrentItemAbility();
        }
    }
}
