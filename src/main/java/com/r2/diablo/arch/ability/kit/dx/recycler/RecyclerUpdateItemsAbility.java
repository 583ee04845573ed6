/*
 * Each call finds a list widget from the calling view, walks the params' "items" array and patches
 * each listed position through updateItem. It then increments refreshCount once for the whole
 * batch. The nested Builder returns a new instance per build.
 */
package com.r2.diablo.arch.ability.kit.dx.recycler;

import com.alibaba.fastjson.JSONArray;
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
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.widget.DXRecyclerLayout;

/**
 * Puts each of the params' "items" ({"index":…,"data":{…}}) into the item at its index.
 * The template view is the one that holds the calling view; the widget is its widget with the params' "targetId".
 */
public class RecyclerUpdateItemsAbility extends AKBaseAbility {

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
        JSONArray items = data.getParams().getJSONArray("items");
        // The null test in the loop condition makes a missing "items" a no-op, though the count is
        // still incremented. Entries run in array order: [{"index":1,…},{"index":4,…}] calls
        // updateItem(1,…) and then updateItem(4,…). A repeated index receives each of its patches
        // in turn, and an entry without "index" targets 0.
        for (int i = 0; items != null && i < items.size(); i++) {
            widget.updateItem(items.getJSONObject(i).getIntValue("index"), items.getJSONObject(i).getJSONObject("data"));
        }
        widget.refreshCount++;
        return new AKAbilityFinishedResult();
    }

    public static class Builder implements AKIBuilderAbility {
        @Override
        public AKBaseAbility build(Object pageModel) {
            return new RecyclerUpdateItemsAbility();
        }
    }
}
