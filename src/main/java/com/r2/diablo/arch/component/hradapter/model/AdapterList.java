/*
 * Keeps an ArrayList whose mutating methods also tell registered ListDataObserver instances what
 * changed, through an owned ListDataObservable. Each mutation runs inside a synchronized block on
 * a private lock. Then, outside the lock, it sends an insert, remove, move, range-change or
 * whole-list notice, but only while the observable's changed flag is true. Both constructors set
 * that flag true, and setChanged(false) silences these automatic notices, while the public notify
 * methods forward regardless of it. contains, indexOf and lastIndexOf fall back to
 * TypeEntry.equals for TypeItem arguments, so an item can be found by item type and entry.
 */
package com.r2.diablo.arch.component.hradapter.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一个可观察的列表，对其进行添加、移动、删除操作时会自动更新相应的ItemHolder显示.
 * 这里并不对{@link Collection#iterator()}、{@link List#listIterator()},
 * {@link List#listIterator()}, {@link List#subList(int, int)}进行支持.
 * 而且使用AdapterList需要注意非同步的问题，有些操作不具备线程限制
 * 通过{@link AdapterList#get(int)}点击事件获取的item位置可能不是最新的位置
 * 可能添加了item/删除了item,导致position与当前的列表所对应的位置不一致
 *
 */

public class AdapterList<E> extends ArrayList<E> implements List<E>, IObservableList<E> {

    /**
     * Guards only the structural change itself; reads such as get, size and indexOf, and all
     * notices, run outside it.
     */
    private final Object mLock = new Object();

    /**
     * Holds the registered observers and the changed flag that decides whether mutations send
     * notices.
     */
    private final ListDataObservable mObservable = new ListDataObservable();

    public AdapterList() {
        super();
        // Enables automatic notices from the start; without it mutations would change data with no
        // notice.
        mObservable.setChanged(true);
    }

    public AdapterList(Collection<? extends E> collection) {
        super(collection);
        mObservable.setChanged(true);
    }

    @Override
    public void add(int location, E object) {
        // Null elements are dropped with no notice; an out-of-range location still throws from
        // ArrayList.
        if(object == null) {
            return;
        }
        synchronized (mLock) {
            super.add(location, object);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeInserted(location, 1);
        }
    }

    @Override
    public boolean add(E object) {
        if(object == null) {
            return false;
        }
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = super.add(object);
        }
        if(isAdd && mObservable.hasChanged()) {
            // size() is read after the add, so it is the new element's index: adding to a list of
            // 4 notifies (4, 1).
            mObservable.notifyItemRangeInserted(size() - 1, 1);
        }
        return isAdd;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        if(collection == null) {
            return false;
        }
        // Captured before adding so the notice starts at the first new element; a list of 3 given
        // 2 items notifies (3, 2).
        int startPosition = size();
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = super.addAll(collection);
        }
        if(isAdd && mObservable.hasChanged()) {
            // When the list was empty before, a whole-list notice is sent instead of an insert
            // range.
            if(startPosition == 0) {
                mObservable.notifyChanged();
            } else {
                mObservable.notifyItemRangeInserted(startPosition, collection.size());
            }
        }
        return isAdd;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        if(collection == null) {
            return false;
        }
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = super.addAll(index, collection);
        }
        if(isAdd && mObservable.hasChanged() ) {
            // The count is the collection's size, read after the insert, starting at the given
            // index.
            mObservable.notifyItemRangeInserted(index, collection.size());
        }
        return isAdd;
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            super.clear();
        }
        if(mObservable.hasChanged()) {
            // Sent even when the list was already empty.
            mObservable.notifyChanged();
        }
    }

    @Override
    public boolean contains(Object object) {
        // check equals first
        boolean isContains = super.contains(object);
        // Fallback for TypeItem arguments: an element counts as present when some TypeItem element
        // has the same item type and an equal (or both null) entry, as TypeEntry.equals decides.
        if(!isContains && object instanceof TypeItem) {
            // justify if entry equals
            int size = size();
            for(int i = 0; i < size; i++) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) object, (TypeItem<?>) get(i))) {
                        return true;
                    }
                }
            }
        }
        return isContains;
    }

    @Override
    public E get(int index) {
        // Out-of-range indexes give null instead of throwing, so a null result can mean a missing
        // index or a stored null.
        if(index >= size() || index < 0) {
            return null;
        }
        return super.get(index);
    }

    /**
     * Reports the flag that gates automatic notices, not whether the data was modified.
     */
    public boolean hasChanged() {
        return mObservable.hasChanged();
    }

    public boolean hasObservers() {
        return mObservable.hasObservers();
    }

    @Override
    public int indexOf(Object object) {
        int indexOf = super.indexOf(object);
        // Same TypeEntry.equals fallback as contains, returning the first matching index.
        if(indexOf == -1 && object instanceof TypeItem) {
            int size = size();
            for(int i = 0; i < size; i++) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) object, (TypeItem<?>) get(i))) {
                        return i;
                    }
                }
            }
        }
        return indexOf;
    }

    @Override
    public int lastIndexOf(Object object) {
        int lastIndexOf = super.lastIndexOf(object);
        if(lastIndexOf == -1 && object instanceof TypeItem) {
            // Scans from the end so the last TypeEntry-equal match is returned.
            for(int i = size() - 1; i >= 0; i--) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) object, (TypeItem<?>)get(i))) {
                        return i;
                    }
                }
            }
        }
        return lastIndexOf;
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        // Equal or out-of-range positions return with no change.
        if(fromPosition == toPosition || fromPosition < 0 || fromPosition >= super.size()
                || toPosition < 0 || toPosition >= super.size()) {
            return;
        }
        synchronized (mLock) {
            E item = super.remove(fromPosition);
            // The item ends at the target index; move(1, 3) places the item at index 3 and
            // notifies (1, 3).
            // Both steps go through super, so the move notice below is the only one sent.
            super.add(toPosition, item);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * This and the notify methods below forward straight to the observable without checking the
     * changed flag, so they reach observers even after setChanged(false).
     */
    @Override
    public void notifyChanged() {
        mObservable.notifyChanged();
    }

    @Override
    public void notifyItemMoved(int fromPosition, int toPosition) {
        mObservable.notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        mObservable.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        mObservable.notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    /**
     * Looks the item up with the TypeEntry-aware indexOf and notifies only its first matching
     * position; an absent item sends nothing.
     */
    @Override
    public void notifyItemRangeChanged(E item) {
        int index = indexOf(item);
        if(index != -1) {
            mObservable.notifyItemRangeChanged(index, 1);
        }
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        mObservable.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        mObservable.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void registerObserver(ListDataObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public E remove(int location) {
        // Bad indexes return null with no removal and no notice rather than throwing.
        if(location >= size() || location < 0) {
            return null;
        }
        E value = null;
        synchronized (mLock) {
            value = super.remove(location);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeRemoved(location, 1);
        }
        return value;
    }

    @Override
    public boolean remove(Object object) {
        // The position is found first, with the TypeEntry fallback, because the element is gone
        // after removal.
        int position = indexOf(object);
        boolean isRemove = false;
        synchronized (mLock) {
            isRemove = super.remove(object);
        }
        if(isRemove) {
            if(mObservable.hasChanged()) {
                mObservable.notifyItemRangeRemoved(position, 1);
            }
            return true;
        }
        // ArrayList.remove(Object) uses plain equals; when that misses but the fallback found a
        // TypeEntry-equal item, it is removed by index, which sends its own notice.
        if(position != -1) {
            remove(position);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean isRemove = false;
        synchronized (mLock) {
            isRemove = super.removeAll(collection);
        }
        if(isRemove && mObservable.hasChanged()) {
            // Removed elements may be scattered, so one whole-list notice replaces per-position
            // ranges.
            mObservable.notifyChanged();
        }
        return isRemove;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        boolean isRetain = false;
        synchronized (mLock) {
            isRetain = super.retainAll(collection);
        }
        if(isRetain && mObservable.hasChanged()) {
            // Kept elements may leave gaps anywhere, so one whole-list notice is sent.
            mObservable.notifyChanged();
        }
        return isRetain;
    }

    @Override
    public E set(int index, E object) {
        // An out-of-range index returns null and stores nothing; a null element is stored here,
        // unlike add.
        if(index >= size() || index < 0) {
            return null;
        }
        E oldValue = null;
        synchronized (mLock) {
            oldValue = super.set(index, object);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeChanged(index, 1);
        }
        return oldValue;
    }

    /**
     * 清空并替换为collection中的数据，之后整体通知变化
     * @param collection 新的数据，为null时只清空
     */
    @Override
    public void setAll(Collection<? extends E> collection) {
        // Clear and refill happen under one lock hold so no other locked mutation runs between
        // them, and observers get one whole-list notice instead of a removal and an insert.
        synchronized (mLock) {
            super.clear();
            if(collection != null) {
                super.addAll(collection);
            }
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyChanged();
        }
    }

    /**
     * Turning this off stops the notices sent by mutations, not those sent by the public notify
     * methods.
     */
    public void setChanged(boolean isChanged) {
        mObservable.setChanged(isChanged);
    }

    @Override
    public void unregisterAll() {
        mObservable.unregisterAll();
    }

    @Override
    public void unregisterObserver(ListDataObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
