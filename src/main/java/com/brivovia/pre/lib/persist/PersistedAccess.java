/*
 * Keeps one PersistedValue container per type name in a HashMap and creates each container on
 * first request.
 */
package com.brivovia.pre.lib.persist;

import java.util.HashMap;

public class PersistedAccess<K> {
    private HashMap<String, PersistedValue> mValueContainer = null;

    public PersistedAccess() {
        this.mValueContainer = new HashMap<>();
    }

    /**
     * Unlike getValueInstance, this is not synchronized, so it does not take the store's lock.
     */
    public final void clear() {
        this.mValueContainer.clear();
    }

    // Returns the container for the given type, creating it under the store's lock if missing.
    public final synchronized <V> PersistedValue<K, V> getValueInstance(String type) {
        PersistedValue<K, V> value;
        if (this.mValueContainer.containsKey(type)) {
            return this.mValueContainer.get(type);
        }
        value = new PersistedValue<>();
        this.mValueContainer.put(type, value);
        return value;
    }

    /**
     * If the type was never requested, this first creates an empty container for it and then
     * returns null.
     */
    public final <V> V removeValue(String type, K key) {
        return this.<V>getValueInstance(type).remove(key);
    }
}
