// Stand-in for DinamicX's com.taobao.android.dinamicx.widget.DXWidgetNode (not served by any
// registry; no renderer here): a node of a template's widget tree, with its user id and children.
package com.taobao.android.dinamicx.widget;

import java.util.ArrayList;
import java.util.List;

public class DXWidgetNode {
    private String userId;
    private final List<DXWidgetNode> children = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addChild(DXWidgetNode child) {
        children.add(child);
    }

    /** This node or the first descendant with the user id. */
    public DXWidgetNode queryWidgetNodeByUserId(String id) {
        if (id != null && id.equals(userId)) {
            return this;
        }
        for (DXWidgetNode child : children) {
            DXWidgetNode found = child.queryWidgetNodeByUserId(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
