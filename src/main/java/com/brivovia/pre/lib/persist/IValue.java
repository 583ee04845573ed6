/*
 * Defines a keyed store with get, put and remove operations.
 */
package com.brivovia.pre.lib.persist;

public interface IValue<K, V> {
    V getValue(K k);

    void putValue(K k, V v);

    V remove(K k);
}
