/*
 * Wraps a ConcurrentHashMap as an IValue, so each single get, put or remove is atomic. Absent keys
 * give null from get and remove.
 */
package com.brivovia.pre.lib.persist;

import java.util.concurrent.ConcurrentHashMap;

public class PersistedValue<K, V> implements IValue<K, V> {
    private ConcurrentHashMap<K, V> mContainer = null;

    public PersistedValue() {
        this.mContainer = new ConcurrentHashMap<>();
    }

    @Override // com.brivovia.pre.lib.persist.IValue
    public V getValue(K key) {
        return this.mContainer.get(key);
    }

    @Override // com.brivovia.pre.lib.persist.IValue
    public void putValue(K key, V value) {
        // ConcurrentHashMap rejects null values, so nulls are dropped here. As a result, a put
        // cannot clear an entry; only remove can.
        if (value != null) {
            this.mContainer.put(key, value);
        }
    }

    @Override // com.brivovia.pre.lib.persist.IValue
    public V remove(K key) {
        return this.mContainer.remove(key);
    }
}
