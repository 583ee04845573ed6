/*
 * Collapses every fine-grained list notice (range changes with or without payload, inserts, moves
 * and removals) into a single onChanged() call. A subclass implements one method and never sees
 * positions, counts or payloads.
 */
package com.r2.diablo.arch.component.hradapter.model;

/**
 * 敏感的监听，监听到数据产生变化就认为是dataChange
 */

public abstract class AbsSensitiveListDataObserver implements ListDataObserver {

    @Override
    public abstract void onChanged();

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    /**
     * The payload is dropped as well, so partial-update data never reaches the subclass.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }
}
