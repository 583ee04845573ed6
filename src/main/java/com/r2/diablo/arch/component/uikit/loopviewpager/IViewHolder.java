/*
 * Holder for a page view plus a tag holding its creator.
 */
package com.r2.diablo.arch.component.uikit.loopviewpager;

import android.view.View;

public interface IViewHolder {

    Object getTag();

    View getView();

    void setTag(Object tag);

}
