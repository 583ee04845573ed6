/*
 * Fixed-capacity last-in, first-out object pool. acquire hands out the most recently released
 * object or, when none is stored, a new one from the factory; release resets the object with
 * recycle and stores it if a slot is free, otherwise returns false and keeps nothing. Changes to
 * the stored items happen under the pool's own monitor, and the same instance cannot be stored
 * twice.
 */
package cn.selberix.ucc.tools.pool;

import java.util.Objects;

public class ObjectPool<T extends Recyclable> {

    /**
     * Number of filled slots: items[0..size-1] hold pooled objects and the rest are null.
     */
    private int size;
    private final Object[] items;
    private final ObjectFactory<T> factory;

    public ObjectPool(int maxPoolSize, ObjectFactory<T> factory) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        Objects.requireNonNull(factory, "factory is null");
        this.items = new Object[maxPoolSize];
        this.factory = factory;
    }

    /**
     * Returns {@code true} if this pool contains the specified element.
     *
     * @param object the element to check
     * @return {@code true} if the element is contained in this pool, {@code false} otherwise.
     */
    private boolean contains(T object) {
        for (int i = 0; i < size; i++) {
            if (items[i] == object) {
                return true;
            }
        }
        return false;
    }

    public T acquire() {
        // The empty check is repeated under the lock because another thread may take the last item
        // in between; in that case a new object is generated.
        if (size == 0) {
            return factory.generate();
        }
        synchronized (this) {
            if (size > 0) {
                final int lastPooledIndex = size - 1;
                @SuppressWarnings("unchecked") final T instance = (T) items[lastPooledIndex];
                // Clearing the slot keeps the pool from holding the handed-out object and keeps
                // unused slots null.
                items[lastPooledIndex] = null;
                size--;
                return instance;
            }
        }
        return factory.generate();
    }

    public boolean release(T releasedObj) {
        Objects.requireNonNull(releasedObj, "null object can't be release");
        synchronized (this) {
            // Releasing an instance that is already stored throws IllegalStateException.
            if (contains(releasedObj)) {
                throw new IllegalStateException("Already in the pool!");
            }
            // With all slots full, e.g. four stored in a pool of four, the object is neither
            // recycled nor stored and false is returned.
            if (size < items.length) {
                releasedObj.recycle();
                items[size] = releasedObj;
                size++;
                return true;
            }
            return false;
        }
    }
}
