/*
 * Callbacks for list changes, given as list positions and counts. RecyclerViewAdapter's observer
 * passes each one to the RecyclerView notify call of the same name.
 */
package com.r2.diablo.arch.component.hradapter.model;

/**
 * Receives the changes of an {@link IObservableList}.
 */
public interface ListDataObserver {

    void onChanged();

    void onItemRangeChanged(int positionStart, int itemCount);

    void onItemRangeChanged(int positionStart, int itemCount, Object payload);

    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeMoved(int fromPosition, int toPosition, int itemCount);

    void onItemRangeRemoved(int positionStart, int itemCount);
}
