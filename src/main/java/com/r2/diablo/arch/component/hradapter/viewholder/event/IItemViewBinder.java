/*
 * Binds one item's data, and separately its event listener, to a view.
 */
package com.r2.diablo.arch.component.hradapter.viewholder.event;

public interface IItemViewBinder<D, L> {

    void onBindItemData(D data);

    void onBindItemEvent(D data, L listener);
}
