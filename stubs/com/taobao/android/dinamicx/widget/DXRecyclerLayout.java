// Stand-in for DinamicX's list widget (not served by any registry; no renderer here): holds the
// list's item data, the position it is scrolled to and its loading state.
package com.taobao.android.dinamicx.widget;

import com.alibaba.fastjson.JSONArray;

public class DXRecyclerLayout extends DXWidgetNode {
    public JSONArray dataSource = new JSONArray();
    public int scrollPosition;
    public String state;
    /** How often the list was told its data changed. */
    public int refreshCount;
}
