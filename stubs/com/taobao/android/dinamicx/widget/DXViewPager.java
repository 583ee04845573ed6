// Stand-in for DinamicX's pager widget (not served by any registry; no renderer here): holds the
// index of the page shown.
package com.taobao.android.dinamicx.widget;

public class DXViewPager extends DXWidgetNode {
    public int currentIndex;
}
