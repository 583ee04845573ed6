/*
 * Works like IItemViewBinder, but each binding call also receives the whole list and the item's
 * position in it.
 */
package com.r2.diablo.arch.component.hradapter.viewholder.event;

import com.r2.diablo.arch.component.hradapter.model.IObservableList;

public interface IListItemViewBinder<D, L> {

    void onBindListItemData(IObservableList list, int position, D data);

    void onBindListItemEvent(IObservableList list, int position, D data, L listener);
}
