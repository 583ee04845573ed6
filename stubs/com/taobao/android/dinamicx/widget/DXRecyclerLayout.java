// Stand-in for DinamicX's list widget (not served by any registry; no renderer here): holds the
// list's item data, the position it is scrolled to and its loading state.
package com.taobao.android.dinamicx.widget;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class DXRecyclerLayout extends DXWidgetNode {
    public JSONArray dataSource = new JSONArray();
    public int scrollPosition;
    public String state;
    /** How often the list was told its data changed. */
    public int refreshCount;

    /** Inserts the items at the index (at the end when it is out of range). */
    public void insertItems(int index, JSONArray items) {
        if (items != null) {
            dataSource.addAll(index < 0 || index > dataSource.size() ? dataSource.size() : index, items);
        }
    }

    /** Puts the data's entries into the item at the index, when there is one. */
    public void updateItem(int index, JSONObject data) {
        if (data != null && index >= 0 && index < dataSource.size() && dataSource.get(index) instanceof JSONObject) {
            dataSource.getJSONObject(index).putAll(data);
        }
    }
}
