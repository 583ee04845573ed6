/*
 * A long-click callback that receives the view, the list, the position and the data of the item,
 * and returns a boolean.
 */
package com.r2.diablo.arch.component.hradapter.viewholder.event;

import android.view.View;

import com.r2.diablo.arch.component.hradapter.model.IObservableList;

public interface OnItemLongClickListener<D> {

    boolean onItemLongClicked(View view, IObservableList dataList, int position, D data);
}
