// Stand-in for DinamicX's com.taobao.android.dinamicx.DXRootView (not served by any registry; no
// renderer here): the view of a rendered template, holding its widget tree and template data.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class DXRootView extends FrameLayout {
    public DXWidgetNode widgetNode = new DXWidgetNode();
    public JSONObject data = new JSONObject();
    /** How often the template was rendered again. */
    public int renderCount;

    public DXRootView(Context context) {
        super(context);
    }

    /** The template view that holds the view (the view itself or a parent), or null. */
    public static DXRootView from(View view) {
        while (view != null && !(view instanceof DXRootView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return (DXRootView) view;
    }

    /** The widget with the user id, when it is of the type. */
    public <T extends DXWidgetNode> T queryWidget(String userId, Class<T> type) {
        DXWidgetNode node = widgetNode.queryWidgetNodeByUserId(userId);
        return type.isInstance(node) ? type.cast(node) : null;
    }
}
