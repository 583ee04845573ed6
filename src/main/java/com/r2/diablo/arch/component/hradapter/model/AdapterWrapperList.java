/*
 * Gives any List the same observable behaviour as AdapterList by delegating storage to a wrapped
 * list and sending notices through its own ListDataObservable. Mutators lock a private object
 * around the wrapped call, then notify outside the lock only while the changed flag is true; both
 * constructors set that flag true. contains, indexOf and lastIndexOf fall back to TypeEntry.equals
 * for TypeItem arguments. The iterators from iterator() and listIterator() report removals,
 * inserts and sets through the public notify methods, which ignore the flag. listIterator(int),
 * subList and direct changes to the wrapped list reach no observer.
 */
package com.r2.diablo.arch.component.hradapter.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *
 * 可观察列表的包装类，具体的操作和{@link AdapterList}一致
 */

public class AdapterWrapperList<E> implements List<E>, IObservableList<E> {

    /**
     * Guards only the call into the wrapped list; reads and notices run outside it.
     */
    private final Object mLock = new Object();

    /**
     * Backing storage, taken by reference from the constructor argument, so the caller's list and
     * this wrapper hold the same elements.
     */
    private List<E> wrapped;

    private final ListDataObservable mObservable;

    public AdapterWrapperList() {
        wrapped = new ArrayList<>();
        mObservable = new ListDataObservable();
        // Enables automatic notices from the start, as in AdapterList.
        mObservable.setChanged(true);
    }

    public AdapterWrapperList(List<E> wrapped) {
        this.wrapped = wrapped;
        mObservable = new ListDataObservable();
        mObservable.setChanged(true);
    }

    @Override
    public void add(int index, E element) {
        // Null elements are dropped with no notice; an out-of-range index still throws from the
        // wrapped list.
        if(element == null) {
            return;
        }
        synchronized (mLock) {
            wrapped.add(index, element);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeInserted(index, 1);
        }
    }

    @Override
    public boolean add(E e) {
        if(e == null) {
            return false;
        }
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = wrapped.add(e);
        }
        if(isAdd && mObservable.hasChanged()) {
            // size() is read after the add, so it is the new element's index: adding to a list of
            // 4 notifies (4, 1).
            mObservable.notifyItemRangeInserted(size() - 1, 1);
        }
        return isAdd;
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        if(c == null) {
            return false;
        }
        // Captured before adding so the notice starts at the first new element; a list of 3 given
        // 2 items notifies (3, 2).
        int startPosition = size();
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = wrapped.addAll(c);
        }
        if(isAdd && mObservable.hasChanged()) {
            // When the list was empty before, a whole-list notice replaces the insert range.
            if(startPosition == 0) {
                mObservable.notifyChanged();
            } else {
                mObservable.notifyItemRangeInserted(startPosition, c.size());
            }
        }
        return isAdd;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        if(c == null) {
            return false;
        }
        boolean isAdd = false;
        synchronized (mLock) {
            isAdd = wrapped.addAll(index, c);
        }
        if(isAdd && mObservable.hasChanged()) {
            // The count is the collection's size, starting at the given index.
            mObservable.notifyItemRangeInserted(index, c.size());
        }
        return isAdd;
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            wrapped.clear();
        }
        if(mObservable.hasChanged()) {
            // Sent even when the list was already empty.
            mObservable.notifyChanged();
        }
    }

    @Override
    public boolean contains(Object o) {
        // Plain equals first; only on a miss with a TypeItem argument are elements compared by
        // item type and entry through TypeEntry.equals.
        boolean isContains = wrapped.contains(o);
        if(!isContains && o instanceof TypeItem) {
            // justify if entry equals
            int size = size();
            for(int i = 0; i < size; i++) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) o, (TypeItem<?>) get(i))) {
                        return true;
                    }
                }
            }
        }
        return isContains;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // Uses only the wrapped list's equals, without the TypeEntry fallback that contains
        // applies.
        return wrapped.containsAll(c);
    }

    @Override
    public E get(int index) {
        // Out-of-range indexes give null instead of throwing, so null can mean a missing index or
        // a stored null.
        if(index >= size() || index < 0) {
            return null;
        }
        return wrapped.get(index);
    }

    /**
     * Reports the flag that gates automatic notices, not whether data was modified.
     */
    public boolean hasChanged() {
        return mObservable.hasChanged();
    }

    public boolean hasObservers() {
        return mObservable.hasObservers();
    }

    @Override
    public int indexOf(Object o) {
        int indexOf = wrapped.indexOf(o);
        // Same TypeEntry.equals fallback as contains, returning the first matching index.
        if(indexOf == -1 && o instanceof TypeItem) {
            int size = size();
            for(int i = 0; i < size; i++) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) o, (TypeItem<?>) get(i))) {
                        return i;
                    }
                }
            }
        }
        return indexOf;
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<E> iterator = wrapped.iterator();
        return new Iterator<E>() {

            // Remembers the last element returned by next() so remove() can find its position.
            public E current = null;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public E next() {
                current = iterator.next();
                return current;
            }

            @Override
            public void remove() {
                // The position is taken before removal, by indexOf with the TypeEntry fallback,
                // since the element is gone afterwards.
                int index = indexOf(current);
                iterator.remove();
                if(index >= 0) {
                    // Sent through the public notify method, so it goes out even when the changed
                    // flag is false.
                    notifyItemRangeRemoved(index, 1);
                }
            }
        };
    }

    @Override
    public int lastIndexOf(Object o) {
        int lastIndexOf = wrapped.lastIndexOf(o);
        if(lastIndexOf == -1 && o instanceof TypeItem) {
            // Scans from the end so the last TypeEntry-equal match is returned.
            for(int i = size() - 1; i >= 0; i--) {
                E item = get(i);
                if(item instanceof TypeItem) {
                    if(TypeEntry.equals((TypeItem<?>) o, (TypeItem<?>)get(i))) {
                        return i;
                    }
                }
            }
        }
        return lastIndexOf;
    }

    @Override
    public ListIterator<E> listIterator() {
        ListIterator<E> listIterator = wrapped.listIterator();
        return new ListIterator<E>() {
            @Override
            public void add(E e) {
                listIterator.add(e);
                // After add, previousIndex() is the inserted element's index: adding with the
                // cursor at 2 inserts at 2 and notifies (2, 1).
                notifyItemRangeInserted(listIterator.previousIndex(), 1);
            }

            @Override
            public boolean hasNext() {
                return listIterator.hasNext();
            }

            @Override
            public boolean hasPrevious() {
                return listIterator.hasPrevious();
            }

            @Override
            public E next() {
                return listIterator.next();
            }

            @Override
            public int nextIndex() {
                return listIterator.nextIndex();
            }

            @Override
            public E previous() {
                return listIterator.previous();
            }

            @Override
            public int previousIndex() {
                return listIterator.previousIndex();
            }

            @Override
            public void remove() {
                listIterator.remove();
                // After remove, nextIndex() equals the removed element's former index, whether it
                // came from next() or previous(); removing the element that next() returned at
                // index 3 notifies (3, 1).
                notifyItemRangeRemoved(listIterator.nextIndex(), 1);
            }

            @Override
            public void set(E e) {
                listIterator.set(e);
                // The position is looked up by value with indexOf, so the first equal element's
                // index is notified; like the other iterator notices, this skips the changed flag.
                notifyItemRangeChanged(e);
            }
        };
    }

    @Override
    public void move(int fromPosition, int toPosition) {
        // Equal or out-of-range positions return with no change.
        if(fromPosition == toPosition || fromPosition < 0 || fromPosition >= wrapped.size()
                || toPosition < 0 || toPosition >= wrapped.size()) {
            return;
        }
        synchronized (mLock) {
            E item = wrapped.remove(fromPosition);
            // The item ends at the target index; move(1, 3) ends at index 3 and notifies (1, 3).
            // Both steps go to the wrapped list, so the move notice below is the only one sent.
            wrapped.add(toPosition, item);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * This and the notify methods below forward straight to the observable without checking the
     * changed flag.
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

    @Override
    public void notifyItemRangeChanged(E item) {
        // Uses the TypeEntry-aware indexOf and notifies only the first match; an absent item sends
        // nothing.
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
    public E remove(int index) {
        // Bad indexes return null with no removal and no notice rather than throwing.
        if(index >= size() || index < 0) {
            return null;
        }
        E value = null;
        synchronized (mLock) {
            value = wrapped.remove(index);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeRemoved(index, 1);
        }
        return value;
    }

    @Override
    public boolean remove(Object o) {
        // The position is found first, with the TypeEntry fallback, because the element is gone
        // after removal.
        int position = indexOf(o);
        boolean isRemove = false;
        synchronized (mLock) {
            isRemove = wrapped.remove(o);
        }
        if(isRemove) {
            if(mObservable.hasChanged()) {
                mObservable.notifyItemRangeRemoved(position, 1);
            }
            return true;
        }
        // The wrapped list's remove uses plain equals; when that misses but the fallback found a
        // TypeEntry-equal item, it is removed by index, which sends its own notice.
        if(position != -1) {
            remove(position);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean isRemove = false;
        synchronized (mLock) {
            isRemove = wrapped.removeAll(c);
        }
        if(isRemove && mObservable.hasChanged()) {
            // Removed elements may be scattered, so one whole-list notice replaces per-position
            // ranges.
            mObservable.notifyChanged();
        }
        return isRemove;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean isRetain = false;
        synchronized (mLock) {
            isRetain = wrapped.retainAll(c);
        }
        if(isRetain && mObservable.hasChanged()) {
            // Kept elements may leave gaps anywhere, so one whole-list notice is sent.
            mObservable.notifyChanged();
        }
        return isRetain;
    }

    @Override
    public E set(int index, E element) {
        // An out-of-range index returns null and stores nothing; a null element is stored here,
        // unlike add.
        if(index >= size() || index < 0) {
            return null;
        }
        E oldValue = null;
        synchronized (mLock) {
            oldValue = wrapped.set(index, element);
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyItemRangeChanged(index, 1);
        }
        return oldValue;
    }

    @Override
    public void setAll(Collection<? extends E> collection) {
        // Clear and refill happen under one lock hold, and observers get a single whole-list
        // notice; a null collection leaves the list empty.
        synchronized (mLock) {
            wrapped.clear();
            if(collection != null) {
                wrapped.addAll(collection);
            }
        }
        if(mObservable.hasChanged()) {
            mObservable.notifyChanged();
        }
    }

    /**
     * Turning this off stops notices from mutations, but not those from the iterators or the
     * public notify methods.
     */
    public void setChanged(boolean isChanged) {
        mObservable.setChanged(isChanged);
    }

    @Override
    public int size() {
        return wrapped.size();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // The returned view belongs to the wrapped list, so changes through it send no notices.
        return wrapped.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return wrapped.toArray();
    }

    @Override
    public void unregisterAll() {
        mObservable.unregisterAll();
    }

    @Override
    public void unregisterObserver(ListDataObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return wrapped.toArray(a);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        // Unlike listIterator(), this returns the wrapped list's own iterator, so add, remove and
        // set through it send no notices.
        return wrapped.listIterator(index);
    }
}
