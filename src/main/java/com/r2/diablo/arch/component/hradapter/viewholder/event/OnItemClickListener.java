/*
 * A click callback that receives the clicked view, the list, the item's position and its data.
 */
package com.r2.diablo.arch.component.hradapter.viewholder.event;

import android.view.View;

import com.r2.diablo.arch.component.hradapter.model.IObservableList;

public interface OnItemClickListener<D> {

    void onItemClicked(View view, IObservableList dataList, int position, D data);
}
