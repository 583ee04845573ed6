/*
 * A LinkedHashMap with a firstEntry helper that returns null when the map is empty.
 */
package cn.selberix.ucc.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its entries in insertion order, so the first entry is the oldest one.
 * values() returns a copy, which stays whole when the map is cleared afterwards.
 */
public class LinkedTreeMap<K, V> extends LinkedHashMap<K, V> {

    public Map.Entry<K, V> firstEntry() {
        return isEmpty() ? null : entrySet().iterator().next();
    }

    @Override
    public List<V> values() {
        // Each call makes a fresh copy, so changes to the returned list never reach the map.
        return new ArrayList<>(super.values());
    }
}
