/*
 * A List whose changes reach registered ListDataObservers. RecyclerViewAdapter registers one and
 * turns each notification into the RecyclerView call of the same kind. The notify methods let
 * callers announce changes made to items in place, without a structural edit.
 */
package com.r2.diablo.arch.component.hradapter.model;

import java.util.Collection;
import java.util.List;

/**
 * A list that tells its {@link ListDataObserver}s about its changes, so an adapter can follow it.
 */
public interface IObservableList<E> extends List<E> {

    void move(int fromPosition, int toPosition);

    void notifyChanged();

    void notifyItemMoved(int fromPosition, int toPosition);

    void notifyItemRangeChanged(int positionStart, int itemCount);

    void notifyItemRangeChanged(E item);

    void notifyItemRangeInserted(int positionStart, int itemCount);

    void notifyItemRangeRemoved(int positionStart, int itemCount);

    void registerObserver(ListDataObserver observer);

    void unregisterObserver(ListDataObserver observer);

    void unregisterAll();

    void setAll(Collection<? extends E> collection);
}
