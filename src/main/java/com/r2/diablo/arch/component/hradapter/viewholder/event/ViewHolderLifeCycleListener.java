/*
 * Follows a holder through its life: once when its view is created, on each data bind, and when it
 * is attached to and detached from the window.
 */
package com.r2.diablo.arch.component.hradapter.viewholder.event;

import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;

public interface ViewHolderLifeCycleListener<D> {

    void onCreatedView(ItemViewHolder<D> holder);

    void onBindItemData(ItemViewHolder<D> holder, D data);

    void onAttachedToWindow(ItemViewHolder<D> holder);

    void onDetachedFromWindow(ItemViewHolder<D> holder);
}
