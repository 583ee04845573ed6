package com.r2.diablo.arch.component.hradapter.model;

import android.database.Observable;

/**
 * List data observable, supports these methods:<br>
 * {@link #notifyItemMoved(int, int)}<br>
 * {@link #notifyItemRangeChanged(int, int)}<br>
 * {@link #notifyItemRangeChanged(int, int,Object)}<br>
 * {@link #notifyItemRangeInserted(int, int)}<br>
 * {@link #notifyItemRangeRemoved(int, int)}
 * 并且该抽象类目前可以指定可观察者的数据是否发生了变化进而来决定是否应该更新多态展示界面<br>
 * {@link #hasChanged()}<br>
 */

public class ListDataObservable extends Observable<ListDataObserver> {
    /**
     * Whether data change ,means to update the adapter if changed {@code true}
     */
    private boolean mIsChanged = false;

    /**
     * Whether changed for the observing list.
     * @return The changed status of the observing list.
     */
    public boolean hasChanged() {
        return mIsChanged;
    }

    public boolean hasObservers() {
        return !mObservers.isEmpty();
    }

    public void notifyChanged() {
        // Observers are called from last to first, so one that unregisters itself in its callback
        // does not make another be skipped.
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onChanged();
        }
    }

    public void notifyItemMoved(int fromPosition, int toPosition) {
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            // itemCount is always 1; only single-item moves are reported.
            mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
        }
    }

    public void notifyItemRangeChanged(int position, int itemCount) {
        // A null payload is passed, so observers get the three-argument callback for plain range
        // changes too.
        notifyItemRangeChanged(position, itemCount, null);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for(int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * Only read through hasChanged(); the adapter lists check it before their automatic notices,
     * while the notify methods here ignore it.
     */
    public void setChanged(boolean changeStatus) {
        this.mIsChanged = changeStatus;
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
        }
    }
}
